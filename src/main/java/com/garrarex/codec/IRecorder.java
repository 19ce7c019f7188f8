package com.garrarex.codec;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Common recorder API. Calls go in MediaRecorder order: camera, sources, profile, output file,
 * preview, prepare, start, stop, release.
 */
public interface IRecorder {
	
	void MakeThumbnail(Context ctx);
	
	void release();
	
	void stop();
	
	void setCamera(Camera camera);
	
	void setVideoSource(int source);
	
	void setAudioSource(int source);
	
	void setProfile(CamcorderProfile profile);
	
	void setOutputFile(String path);
	
	void setPreviewDisplay(SurfaceHolder holder);
	
	void setOnInfoListener(MediaRecorder.OnInfoListener listener);
	
	void setOnErrorListener(MediaRecorder.OnErrorListener listener);
	
	void setVideoEncodingBitRate(int bitrate);
	
	void prepare() throws IllegalStateException, IOException;
	
	void start();
}
