package com.garrarex.communication;

/**
 * Frame sender. The parameters mirror the fields of PreviewVideoData and PhoneCallData.
 */
public interface ICom {
	Boolean SendOneFrameData(byte[] databuf, int nDataLen, int nSeq, String fromuser, int ssrc);
	Boolean SendOneFrameDataBlock(byte[] databuf, int nDataLen, int nSeq, String fromuser, int ssrc);
	int GetEmptyQueueSize();
}
