package com.garrarex.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import io.vov.vitamio.MediaMetadataRetriever;
import io.vov.vitamio.ThumbnailUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thin wrapper over MediaRecorder. Callers must follow MediaRecorder's state order, or its calls
 * throw IllegalStateException.
 */
public class HardwareMediaRecorder implements IRecorder{
	private String outpath = "";
	private Camera mCamera = null;
	byte[] h264Buff = null;
	private int frameCount = 0;

	HardwareMediaRecorder(){
		recorder = new MediaRecorder();
	}
	
	private MediaRecorder recorder = null;
	private Camera camera = null;
	
	public void release(){
		recorder.release();
	}

	public void stop(){
		recorder.stop();
	}
	
	public void setCamera(Camera camera) {
		this.camera = camera;
		// The camera has to be unlocked before MediaRecorder can take it over.
		camera.unlock();
		recorder.setCamera(camera);		
	}
	
	public void setVideoSource(int source) {
		recorder.setVideoSource(source);
	}
	
	public void setAudioSource(int source) {
		recorder.setAudioSource(source);
	}
	
	public void setProfile(CamcorderProfile profile) {
		recorder.setProfile(profile);
	}
	
	public void setOutputFile(String path){
		// Kept so MakeThumbnail can find the finished video.
		outpath = path;
		recorder.setOutputFile(path);
	}

	public void setPreviewDisplay(SurfaceHolder holder){
		recorder.setPreviewDisplay(holder.getSurface());
	}
	public void setOnInfoListener(MediaRecorder.OnInfoListener listener){
		recorder.setOnInfoListener(listener);
	}
	public void setOnErrorListener(MediaRecorder.OnErrorListener listener){
		recorder.setOnErrorListener(listener);
	}
	
	public void setVideoEncodingBitRate(int bitrate){
		recorder.setVideoEncodingBitRate(bitrate);
	}
	
	public void prepare() throws  IllegalStateException, IOException{
		recorder.prepare();		
	}
	
	public void start(){
		recorder.start();
	}
	
	/**
	 * Every failure is only logged, so the result is null when no frame could be read.
	 */
	public Bitmap getVideoThumbnail(String filePath, Context ctx) {  
		Bitmap bitmap = null;  
		// 获取视频的缩略图  
	  
		MediaMetadataRetriever retriever = new MediaMetadataRetriever(ctx);
		try {  
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(20);
		   
		} catch(IllegalArgumentException ex) {  
			ex.printStackTrace();  
		} catch (IOException e) {
			e.printStackTrace();
		} catch(RuntimeException ex) {
			ex.printStackTrace();  
		} finally{
			// The retriever is released whether or not the read succeeded.
			try {  
				retriever.release();  
			} catch (RuntimeException ex) {  
				// Ignore failures while cleaning up.  
				ex.printStackTrace();
			}  
		}  
		  
		return bitmap; 
	}  
	
	public void MakeThumbnail(Context ctx){
		// Run after stop, once the file at outpath is complete.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(ctx, outpath, 0);
		if(null == bitmap){
			// If no frame can be taken, a blank 320x240 image is written instead, so a .jpg is
			// still produced.
			bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
		}
		
		if (bitmap != null) {
			BufferedOutputStream out = null;
			try {
				// Named like the video, with ".mp4" replaced by ".jpg".
				File file = new File(outpath.replace(".mp4", ".jpg"));
				out = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
}
