package com.garrarex.tvlook.realvideo.pu;

public interface IPlayReceiver {
	
	public void OnRecivePlay(String channelAddr, String cameraIndexCode, int ssrc, String sessionID);
}
