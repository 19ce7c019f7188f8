/*
 * Callbacks a client session reports to its owner: registration success, failures tagged with one
 * of the ERRTYPE codes, play and stop replies carrying the stream ssrc, and each received video
 * frame.
 */
package com.garrarex.tvlook.realvideo.cu;

import com.garrarex.communication.KryonetProtocol;

public interface ICuEventCB {
	
	public static final int ERRTYPE_CONN_ERROR = 0;
	public static final int ERRTYPE_REGISTER_ERROR = 1;
	public static final int ERRTYPE_HB_ERROR = 2;
	public static final int ERRTYPE_PLAY_ERROR = 3;
	
	public void OnReceiveRegisterOK();
	public void OnReceiveError(int nErrType, String errInfo);
	public void OnReceivePlayResponse(int ssrc);
	public void OnReceiveStopResponse(int ssrc);
	public void OnReceiveData(KryonetProtocol.PreviewVideoData videoData);
}
