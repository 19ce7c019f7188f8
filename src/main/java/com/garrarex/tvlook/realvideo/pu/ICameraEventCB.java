/*
 * Callbacks the camera-side link reports: registration success, play and stop requests keyed by
 * ssrc, heartbeat acknowledgement, and errors typed by the ERRTYPE codes.
 */
package com.garrarex.tvlook.realvideo.pu;

public interface ICameraEventCB {
	
	public static final int ERRTYPE_CONN_ERROR = 0;
	public static final int ERRTYPE_REGISTER_ERROR = 1;
	public static final int ERRTYPE_HB_ERROR = 2;
	
	public void OnReceiveRegisterOK();
	public void OnReceivePlayRequest(int ssrc, String cameraIndexCode);
	public void OnReceiveStopRequest(int ssrc);
	public void OnReceiveHbOK();
	public void OnReceiveError(int nErrType, String errInfo);
}
