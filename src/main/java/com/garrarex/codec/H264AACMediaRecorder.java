package com.garrarex.codec;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.seuic.jni.AppCameraShooting;

import h264.com.H264Encoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Software recorder: each preview frame is encoded with H264Encoder and packed into the MP4
 * through AppCameraShooting.
 */
public class H264AACMediaRecorder implements IRecorder{
	private String outpath = "";
	private Camera mCamera = null;
	private Boolean bRecording = false;	//是否正在录制
	private long h264EncoderHandle = -1;
	private int width = 320;
	private int height = 240;
	byte[] h264Buff = null;
	private int frameCount = 0;
	
	/**
	 * Recording is switched off and the callback removed before mp4close, so no late preview frame
	 * is packed into a closed file or encoded with the ended encoder. A recorder that failed before
	 * setCamera or prepare has no camera or encoder to give back.
	 */
	public void release(){
		bRecording = false;
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
		AppCameraShooting.mp4close();
		if (h264EncoderHandle != -1) H264Encoder.CompressEnd(h264EncoderHandle);
		h264EncoderHandle = -1;
	}

	public void stop(){
		
	}
	
	/**
	 * Resets frameCount so each new camera gets its own first-frame snapshot. The callback packs
	 * frames only while bRecording is set.
	 */
	public void setCamera(Camera camera) {
		mCamera = camera;
		frameCount = 0;
		if (mCamera != null){
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				private long lasttime = System.currentTimeMillis();
	
				public void onPreviewFrame(byte[] data, Camera camera) {
					if (bRecording) {
						// The snapshot sits beside the video, named by replacing ".mp4" with
						// ".jpg". The frame is read as NV21 at width x height, so the preview size
						// must match the size from setProfile.
						if(0 == frameCount){	//写第一帧时，做个截图
							FileOutputStream outStream;
							try {
								outStream = new FileOutputStream(outpath.replace(".mp4", ".jpg") );
								YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
								image.compressToJpeg(new Rect(0, 0, width, height), 60, outStream);
								outStream.close();
								
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						frameCount++;
						int nh264Size = H264Encoder.CompressBuffer(h264EncoderHandle,-1,data,data.length, h264Buff);
						if(nh264Size > 0){
							AppCameraShooting.mp4packVideo(h264Buff, nh264Size, 1, -1);
						}
					}
				}
			});
		}
	}
	
	public void setVideoSource(int source) {
		
	}
	
	public void setAudioSource(int source) {
		
	}
	
	/**
	 * Either side below 100 falls back to 320x240; for example, 96x80 becomes 320x240.
	 */
	public void setProfile(CamcorderProfile profile) {
		height = profile.videoFrameHeight; 
		width  = profile.videoFrameWidth;
		//分辨率太小时使用默认的320x240
		if(height < 100 || width < 100){
			width  = 320;
			height = 240;			
		}
	}
	
	public void setOutputFile(String path){
		outpath = path;
	}

	public void setPreviewDisplay(SurfaceHolder holder){
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setOnInfoListener(MediaRecorder.OnInfoListener listener){
		
	}
	public void setOnErrorListener(MediaRecorder.OnErrorListener listener){
		
	}
	
	public void setVideoEncodingBitRate(int bitrate){
		
	}
	
	/**
	 * Run this after setProfile and setOutputFile: it sizes the buffer from width and height and
	 * opens outpath.
	 */
	public void prepare(){
		bRecording = false;
		// Output buffer of width*height*8 bytes; at 320x240 that is 614,400 bytes.
		h264Buff = new byte[width * height * 8];
		h264EncoderHandle = H264Encoder.CompressBegin(width, height, 0);
		AppCameraShooting.mp4init(outpath, 1);
	}
	
	public void start(){
		// Set before the preview starts so the first delivered frame is encoded and snapshotted.
		bRecording = true;
		mCamera.startPreview();
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setPictureSize(640, 480);
		mCamera.setParameters(parameters);
	}
	
	public void MakeThumbnail(Context ctx){
		return;
	}
}
