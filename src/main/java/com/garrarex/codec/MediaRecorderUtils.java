package com.garrarex.codec;

public class MediaRecorderUtils {
	
	/**
	 * true gives the MediaRecorder-backed recorder; false gives the software H.264 one.
	 */
	public static IRecorder getRecorder(boolean bHardCodec){
		IRecorder recorder = null;
		if(bHardCodec){
			recorder = new HardwareMediaRecorder();
		}else{
			recorder = new H264AACMediaRecorder();
		}		
		return recorder;
	}

}
