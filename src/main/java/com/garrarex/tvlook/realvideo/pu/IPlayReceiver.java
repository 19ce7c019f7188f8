/*
 * Receives a play instruction naming channel address, camera, ssrc and session ID.
 */
package com.garrarex.tvlook.realvideo.pu;

public interface IPlayReceiver {
	
	public void OnReceivePlay(String channelAddr, String cameraIndexCode, int ssrc, String sessionID);
}
