/*
 * Previews a camera on a SurfaceView and records MP4 clips from it, with volume keys driving zoom
 * and a button cycling through cameras. surfaceCreated opens camera 0, surfaceChanged applies
 * picture settings and starts the preview, and the record button closes and reopens the camera
 * before startRecord hands it to an IRecorder. Recording ends through the button, surfaceDestroyed
 * or onError, and each path puts the camera back into preview. The static cameraState decides what
 * a record click does, while button and label updates go through MyHandler messages.
 * notifyComplete and notifyProgress post upload results into the same handler, which drives a
 * MessageInfoThread progress text and a share dialog.
 */
package com.garrarex.tvlook.localvideo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.garrarex.codec.IRecorder;
import com.garrarex.codec.MediaRecorderUtils;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.remote.RemoteVideoInfoActivity;
import com.garrarex.tvlook.warehouse.VideoInfo;
import com.garrarex.utils.MessageInfoThread;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The Activity is its own surface, click, autofocus and recorder listener; the click, autofocus
 * and info callbacks do no more than log or nothing.
 */
public class NativeCameraVideo extends Activity implements SurfaceHolder.Callback, OnClickListener, AutoFocusCallback, OnInfoListener, OnErrorListener
{
	private final static int CAMERA_STATE_IDLE=0;				// 摄像头未启动或启动错误
	private final static int CAMERA_STATE_PREVIEW=1;			// 摄像头已经工作，处于预览状态
	private final static int CAMERA_STATE_TAKEPIC=2;		// 照相状态
	private final static int CAMERA_STATE_RECORDING=3;	// 录像状态
	private final static int CAMERA_STATE_UPLOADING=4;	// 上传状态

	/**
	 * Static, so the state outlives a single activity instance; onDestroy puts it back to IDLE
	 * unless an upload is running.
	 */
	private static int cameraState = CAMERA_STATE_IDLE;		// 摄像头当前状态
	/**
	 * Also static; the switch button cycles it and surfaceCreated resets it to 0, so it is read by
	 * every Camera.open and CamcorderProfile lookup.
	 */
	private static int cameraIndex = 0;						// 当前使用的摄像头索引
	/**
	 * Last zoom set by a volume key, or -1 for none; each place that reopens or reconfigures the
	 * camera reapplies it, so zoom survives recording.
	 */
	private int  zoom = -1; 
	/**
	 * Timestamp base name of the current clip, set on each record click; startRecord appends
	 * ".mp4".
	 */
	String fileName = ""; // 代表视频的文件名
	private int hour = 0, minute = 0, second = 0;
	/**
	 * Set in onCreate from the "path" extra plus "/tvlook/", so it ends in a slash and file names
	 * are appended directly.
	 */
	private String path = "";
	SimpleDateFormat format1 = null;
	static Toast mToast = null;
	Button cChangeCamera;					// 视频切换按钮
	Button c_recode;							// 摄像按键
	public final static int UPLOAD_TASK_COMPLETE = 1;	// 上传成功后的Message_ID
	public final static int UPLOAD_PROGRESS = 11;		// 上传视频中的Message_ID
	public final static int RECORD_START_OK_MSG = 100;	// 录制成功后的Message_ID
	public final static int RECORD_STOP_OK_MSG = 200;			// 完成录制后的Message_ID
	private TextView timer;								// 显示已经录制的时间
	
	private MessageInfoThread msgInfoThread;			// 显示上传进度信息的线程类
	private VideoInfo video;							// 分享的视频信息
	SurfaceHolder holder;								// 画布Holder
	SurfaceView mySurfaceView;							// 画布

	Camera myCamera;									// 当前使用的摄像头类
	/**
	 * Decodes the captured JPEG bytes, writes them as <path>/<fileName>.jpg at quality 100, then
	 * sets RECORDING and starts recording; any failure is only printed.
	 */
	PictureCallback jpeg =new PictureCallback(){	// 抓拍图像后保存为jpg封面
		public void onPictureTaken(byte[] data, Camera camera)
		{
			try{
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
				File file = new File(path+"/"+fileName +".jpg");
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				bm.compress(CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				showMsg("抓拍封面图片成功，开始录像");
				cameraState = CAMERA_STATE_RECORDING;

				TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_CAPTURE_OK");
				startRecord();
				}catch(Exception ex){ex.printStackTrace();}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bOK = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			bOK = super.onKeyDown(keyCode, event);
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(myCamera!=null)
			{
				int curzoom;
				Camera.Parameters params = myCamera.getParameters();
				if (params.isZoomSupported())
				{
					int max = params.getMaxZoom();
						curzoom = params.getZoom();
					if (max != 0 && max != curzoom)
					{
						// Steps of 5, clamped to the maximum; with max 30 and current 28, 33
						// becomes 30. Skipped when already at max or when zoom is unsupported.
						curzoom = curzoom + 5;
						if (curzoom > max) curzoom = max;
						zoom = curzoom;
						params.setZoom(curzoom);
						myCamera.setParameters(params);
					}
				}
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(myCamera!=null)
			{
				int curzoom;
				Camera.Parameters params = myCamera.getParameters();
				if (params.isZoomSupported())
				{
					int max = params.getMaxZoom();
					if (max != 0)
					{
						curzoom = params.getZoom();
						// Steps down by 5 and clamps at 1: current 4 gives -1, which becomes 1.
						// Unlike zoom in, this runs even at the bottom.
						curzoom = curzoom - 5;
						if (curzoom <= 1) curzoom = 1;
						zoom = curzoom;
						params.setZoom(curzoom);
						myCamera.setParameters(params);
					}
				}
			}
		}
		else
			bOK = super.onKeyDown(keyCode, event);
		return bOK;
	}
	/**
	 * Sets a fixed 640x480 picture size; called on each camera startRecord opens.
	 */
	private void setCameraDefaults(Camera mCamera)
	{
		Camera.Parameters params = mCamera.getParameters();
	    params.setPictureSize(640, 480);
		mCamera.setParameters(params);
	}
	/**
	 * Created lazily in startRecord with the current codec choice and set back to null after every
	 * stop, error or failed start, so a codec switch takes effect on the next recording.
	 */
	private IRecorder mediaRecorder = null;			// 录像机类
	private void startRecord()
	{
		try
		{
			if (mediaRecorder==null)
			{
				mediaRecorder = MediaRecorderUtils.getRecorder(bHardCodec);
			}
	    
			myCamera.stopPreview();
			myCamera.release();
			myCamera = Camera.open(cameraIndex);
			setCameraDefaults(myCamera);
	    
			mediaRecorder.setCamera(myCamera);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    
			CamcorderProfile profile = null;
			// Prefers 480P, then HIGH, then LOW, all looked up for the camera in use; if none exists,
			// profile stays null when passed to setProfile.
			if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_480P)){
				profile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_480P);
			}else if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_HIGH)){
				profile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_HIGH);				
			}else if(CamcorderProfile.hasProfile(cameraIndex, CamcorderProfile.QUALITY_LOW)){
				profile = CamcorderProfile.get(cameraIndex, CamcorderProfile.QUALITY_LOW);
			}

			mediaRecorder.setProfile(profile);
			// path already ends in "/tvlook/", so this yields <dir>/tvlook/<timestamp>.mp4.
			mediaRecorder.setOutputFile(path + fileName + ".mp4");
			mediaRecorder.setPreviewDisplay(this.holder);
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOnErrorListener(this);
			// 1024 * 1024 = 1048576 bits per second, set after the profile so it replaces the
			// profile's video bit rate.
			mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			// The clock restarts at 00:00:00 and the task posted below adds one second per 1000 ms
			// while isShowTime stays true.
			second = 0;
			minute = 0;
			hour = 0;
			isShowTime = true;
			mediaRecorder.prepare();
			mediaRecorder.start();
			timer.setVisibility(View.VISIBLE);
			handler.postDelayed(task, 1000);
			showMsg("开始录像成功...");
			showMsg("已经开始进行录像...");
			TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_RECORD_START_OK");
			Message msg = new Message();
			// The handler sets RECORDING, unlocks the record button and locks the camera switch
			// while recording runs.
			msg.what = RECORD_START_OK_MSG;
			myhandler.sendMessage(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e("tvlook", "media record start error" + e.toString());
			showMsg("开始录像失败," + e.toString());
			Map<String, Object> kv = new HashMap<String, Object>();
			kv.put("exception", e.toString());
			kv.put("stack", Log.getStackTraceString(e));
			TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_RECORD_START_ERROR", "msg", kv);
			// The recorder that could not start is released and the button given back, so the next
			// click starts a new one.
			cameraState = CAMERA_STATE_PREVIEW;
			c_recode.setClickable(true);
			if (mediaRecorder != null) mediaRecorder.release();
			mediaRecorder = null;
		}
	}
	private void stopRecord(){
		// Order matters: the recorder is stopped before the thumbnail is made and released
		// afterwards, then the field is cleared so startRecord builds a new one.
		mediaRecorder.stop();
		mediaRecorder.MakeThumbnail(this);
		mediaRecorder.release();
		mediaRecorder = null;
		// Shows the final elapsed time; clearing isShowTime ends the timer task on its next run.
		timer.setText(format(hour)+":"+format(minute)+":"+format(second));
		isShowTime = false;
		TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_RECORD_STOP_OK");
		cameraState = CAMERA_STATE_PREVIEW;
		// Reopens the camera only if it is null; otherwise the one handed to the recorder is
		// reused with JPEG, 640x480 and the saved zoom restored.
		if (myCamera==null)
		{
			myCamera = Camera.open(cameraIndex);
			try
			{
				myCamera.setPreviewDisplay(holder);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		Camera.Parameters params = myCamera.getParameters();

		params.setPictureFormat(ImageFormat.JPEG);
		params.setPictureSize(640, 480);
		if (zoom!=-1)
			params.setZoom(zoom);
		myCamera.setParameters(params);
		myCamera.startPreview();
		Message msg = new Message();
		msg.what = RECORD_STOP_OK_MSG;
		myhandler.sendMessage(msg);
		
	}
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.camera_layout);
		ViewUtils.inject(this);

		getRunningAppProcessInfo();
		
		
		try{			
			// With an extra such as "/mnt/sdcard", path becomes "/mnt/sdcard/tvlook/"; a failing
			// mkdir is ignored.
			this.path = getIntent().getStringExtra("path");
			path = path+"/tvlook/";
			File dir = new File(path);				
			try{if(!dir.exists()) dir.mkdir();}catch(Exception ex){}
			// Shares myhandler, so its progress display runs through MessageInfoThread.MSG_SHOW
			// messages handled below.
			msgInfoThread = new MessageInfoThread(myhandler);

			timer = (TextView) findViewById(R.id.arc_hf_video_timer);

			mySurfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
			holder = mySurfaceView.getHolder();
			holder.addCallback(this);
			mySurfaceView.setOnClickListener(this);
			
			cChangeCamera = (Button)findViewById(R.id.c_changecamera);
			int cameraCount = Camera.getNumberOfCameras();
			// The switch button is shown only with two or more cameras; its label counts from 1,
			// such as 1/2.
			if (cameraCount>1)
			{
				cChangeCamera.setVisibility(View.VISIBLE);
				String changeName = "切换镜头" + "1" + "/" + cameraCount;
				cChangeCamera.setText(changeName);
			}
			
			cChangeCamera.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					int cameraCount = Camera.getNumberOfCameras();
					// Cycles the index and wraps: with 2 cameras, index 1 becomes 2, which equals
					// the count and goes back to 0, and the label reads 1/2.
					cameraIndex++;
					if (cameraIndex==cameraCount)
						cameraIndex = 0;
					// The old camera is released before another is opened.
					if (myCamera!=null)
					{
						myCamera.stopPreview();
						myCamera.release();
						myCamera = null;
					}
					String changeName = "切换镜头" + (cameraIndex + 1) + "/" + cameraCount;
					Button btn = (Button)v;
					btn.setText(changeName);
					if (myCamera==null)
					{
						myCamera = Camera.open(cameraIndex);
						TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_OPEN_CAMERA_OK");
						try
						{
							myCamera.setPreviewDisplay(holder);
							myCamera.startPreview();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}});
			c_recode = (Button) findViewById(R.id.c_recode);
			// 摄像按键单击事件处理-----------------------
			c_recode.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					try
					{
						// 现在是预览状态，那么启动录像
						if(cameraState == CAMERA_STATE_PREVIEW)
						{
							Button btn = (Button)v;
							// Stays unclickable until RECORD_START_OK_MSG re-enables it in the
							// handler, or a failure below does.
							btn.setClickable(false);
							// The pattern yields names such as 2000_01_31_23_59_58, one per
							// second, used for both the clip and its cover image.
							if(format1 == null) format1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
							fileName = format1.format(new Date());
							
						if (myCamera!=null)
						{
							myCamera.stopPreview();
							myCamera.release();
							myCamera = null;
						}
						if (myCamera==null)
						{
							myCamera = Camera.open(cameraIndex);
							TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_OPEN_CAMERA_OK");
							try
							{
								myCamera.setPreviewDisplay(holder);
								myCamera.startPreview();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}

							Camera.Parameters params = myCamera.getParameters();
							params.setPictureFormat(ImageFormat.JPEG);
							params.setPictureSize(640, 480);
							if (zoom!=-1)
								params.setZoom(zoom);
							myCamera.setParameters(params);

							// Set before startRecord; its catch block puts the state back to
							// PREVIEW if starting fails.
							cameraState = CAMERA_STATE_RECORDING;
							startRecord();
						}
						else
						{							
							if (cameraState == CAMERA_STATE_RECORDING)
								stopRecord();
							else if (cameraState == CAMERA_STATE_IDLE) 
								showMsg("摄像头启动失败，请确定已经正确安装摄像头或退出重新尝试...");
							else if (CAMERA_STATE_TAKEPIC == cameraState)
								showMsg("当前正在抓图录像，请稍候...");
							else if (CAMERA_STATE_UPLOADING == cameraState)
								showMsg("正在上传您刚才录制的视频片断，请稍候...");
						}
					}
					catch(Exception ex)
					{
						// The button is unlocked and the camera released, so the user can retry.
						showMsg(ex.toString());
						c_recode.setClickable(true);
						if (myCamera!=null)
						{
							myCamera.release();
							myCamera = null;
						}
					}					 
				}
			});
		}
		catch(Exception ex)
		{
			showMsg(ex.toString());
			if (myCamera!=null)
			{
				myCamera.stopPreview();
				myCamera.release();
				myCamera = null;
			}
		}
 }

	private void getRunningAppProcessInfo()
	{
		// Asks the system to kill background processes of the android.process.media package;
		// called once in onCreate before the camera is touched.
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mActivityManager.killBackgroundProcesses("android.process.media");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height)
	{
		Log.d("tvlook", "camera video, surfaceChanged");
		if (myCamera==null)
			return;
		// Fires after surfaceCreated, so this is where the preview of a newly opened camera
		// starts; it does nothing when no camera opened.
		Camera.Parameters params = myCamera.getParameters();
		params.setPictureFormat(ImageFormat.JPEG);
		if (zoom!=-1)
			params.setZoom(zoom);
		myCamera.setParameters(params);
		myCamera.startPreview();

	}
	
	/**
	 * One static toast is reused and only its text is replaced, so a newer message overwrites an
	 * older one still showing.
	 */
	public void showMsg(String text){
		if(mToast==null) {
			mToast = Toast.makeText(getApplicationContext(),text, Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.setDuration(800);
		mToast.show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Does nothing when a camera is already open; with zero cameras a toast is shown and state
		// stays as it was.
		if(myCamera==null)
		{
			try
			{
				int i = Camera.getNumberOfCameras();
				if (i==0)
				{
					TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_NO_CAMERA");
					showMsg("您的智能电视未安装摄像头，请先安装摄像头。。。");
				}
				else
				{
				Log.v("tvlook", "had camera count " + i);
				cameraIndex = 0;
				// The state leaves IDLE before the camera is opened, so the record button accepts
				// clicks from here on.
				if (cameraState == CAMERA_STATE_IDLE) 
					cameraState = CAMERA_STATE_PREVIEW;
				myCamera = Camera.open(cameraIndex);
				myCamera.setPreviewDisplay(holder);
				}
			}
			catch (Exception e)
			{
				Log.e("tvlook", "open camera error " + e.toString());
				showMsg(e.toString());
				// 输出错误信息
				e.printStackTrace();
				StackTraceElement[] stackElements = e.getStackTrace();
				String stackMessage = "";
				if (stackElements != null) 
				{
					// Each frame contributes class, file, line and method run together with no
					// separators, followed by a CRLF, and the result is sent as the "stack" field
					// of the error event.
					for(int i = 0; i < stackElements.length; i++)
					{
						stackMessage += stackElements[i].getClassName();
						stackMessage += stackElements[i].getFileName();
						stackMessage += stackElements[i].getLineNumber();
						stackMessage += stackElements[i].getMethodName();
						stackMessage += "\r\n";
					}
				}
				Map<String, Object> kv = new HashMap<String, Object>();
				kv.put("message", e.getMessage());
				kv.put("stack", stackMessage);
				TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_OPEN_CAMERA_ERROR", "msg", kv);
				if (myCamera!=null)
				{
					myCamera.release();
					myCamera = null;
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.e("tvlook","surfaceDestroyed");
		// The hidden screen ends a recording and gives the camera back to other apps; surfaceCreated
		// opens it again when the screen returns.
		if (cameraState == CAMERA_STATE_RECORDING)
			stopRecord();
		if (myCamera!=null)
		{
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
		Log.v("tvlook", "onAutoFocus");
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra)
	{
		try
		{
			showMsg("录像发生错误..." + what);
			// The recorder passed in is stopped and released here; recovery then reopens the
			// camera when needed and restores JPEG, 640x480, zoom and the preview.
			mr.stop();
		    mr.release();
			
			if (myCamera==null)
			{
				myCamera = Camera.open(cameraIndex);
				try
				{
					myCamera.setPreviewDisplay(holder);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			Camera.Parameters params = myCamera.getParameters();

			params.setPictureFormat(ImageFormat.JPEG);
			params.setPictureSize(640, 480);
			if (zoom!=-1)
				params.setZoom(zoom);
			myCamera.setParameters(params);
			myCamera.startPreview();
		}
		catch(Exception ex)
		{
			showMsg("onError" + ex.toString());
		}
		// Runs even when the recovery above threw, so a later click tries to start recording
		// rather than stop it; the released recorder is dropped, the timer stops and the buttons go
		// back to their stopped state.
		cameraState = CAMERA_STATE_PREVIEW;
		mediaRecorder = null;
		isShowTime = false;
		c_recode.setText("开始录像");
		cChangeCamera.setClickable(true);
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra)
	{
	}
	
	@Override public void onClick(View v){

}
	/**
	 * Created with the no-argument constructor as a field, so messages run on the looper of the
	 * thread that built the activity, which is why other threads post through notifyComplete and
	 * notifyProgress.
	 */
	class MyHandler extends Handler{
		public MyHandler(){
		}
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case UPLOAD_TASK_COMPLETE: // 上传完毕
			{
				Log.d("tvlook", "upload complete");
				cameraState = CAMERA_STATE_PREVIEW;
				showMsg("上传成功!");
				// Ends the progress thread; the share dialog opens only when the message carries a
				// VideoInfo.
				msgInfoThread.setbShouldExit(true);
				TCAgent.onEvent(NativeCameraVideo.this, "LOCAL_RECORD_UPLOAD_COMPLETE");
				VideoInfo v = (VideoInfo) msg.obj;
				if(v!=null) 
				{
					video = v;
					ifShare();
					
				}
			}
				break;
			case RECORD_START_OK_MSG: // 启动录像成功
				cameraState = CAMERA_STATE_RECORDING;
				c_recode.setClickable(true);
				cChangeCamera.setClickable(false);
				c_recode.setText("停止录像");
				break;
			case RECORD_STOP_OK_MSG: // 停止录像成功
				c_recode.setText("开始录像");
				c_recode.setClickable(true);
				cChangeCamera.setClickable(true);
				showMsg("视频录制完成");
				break;
			case MessageInfoThread.MSG_SHOW: // 更新上传进度的对话框信息
				Log.d("tvlook", "uploading...");
				msgInfoThread.showMsg(getApplicationContext());
				break;
			case UPLOAD_PROGRESS:
			{
				// Bytes are turned into whole KB before the percentage: arg1 512000 and arg2
				// 1024000 give 500 KB of 1000 KB and 500*100/1000 = 50%.
				int nUpBytes = msg.arg1/ 1024;
				int nAllBytes = msg.arg2/1024;
				DecimalFormat f = new DecimalFormat(",###");
				msgInfoThread.setMessage("视频上传中,已上传：" + f.format(nUpBytes) + "KB，文件大小：" + f.format(nAllBytes) + "KB。进度：" + nUpBytes*100/nAllBytes + "%。");
			}
				break;
			default:
				break;
		}
			// Each message, handled or not, is also passed on to the base handler.
			super.handleMessage(msg);
		}		
	}
	
	private MyHandler myhandler = new MyHandler();		// UI操作 Handler
	/**
	 * Package-private entry point for the uploader; it hands the result over as msg.obj for the
	 * UPLOAD_TASK_COMPLETE case.
	 */
	void notifyComplete(VideoInfo video)
	{
		Message msg = new Message();
		msg.what = UPLOAD_TASK_COMPLETE;
		msg.obj = video;
		myhandler.sendMessage(msg);
	}
	
	/**
	 * Takes byte counts; the handler converts them to KB, so values are capped by the int range.
	 */
	public void notifyProgress(int uploadBytes, int allBytes)
	{
		Message msg = new Message();
		msg.what = UPLOAD_PROGRESS;
		msg.arg1 = uploadBytes;
		msg.arg2 = allBytes;
		myhandler.sendMessage(msg);
	}
	
	private boolean isShowTime;

	private Handler handler = new Handler();
	/**
	 * Reposts itself before counting, so once isShowTime is false it stops after the next run.
	 * From 00:00:59 the second becomes 60, wraps to 0 and carries, giving 00:01:00.
	 */
	private Runnable task = new Runnable(){
		public void run(){
			if(isShowTime){
				handler.postDelayed(this, 1000);
			second++;
			if(second>=60){
				minute++;
				second = second%60;
			}
			if(minute>=60){
				hour++;
				minute = minute%60;
			}
			timer.setText(format(hour) + ":" + format(minute) + ":"+ format(second));
			}
		}
	};
	/**
	 * Pads single digits: 5 gives "05" and 12 stays "12", so the timer always shows two digits per
	 * field.
	 */
	public String format(int i){
		String s = i+"";
		if(s.length() == 1){
			s = "0" + s;
		}
		return s;
	}

	private void ifShare() // 上传完成后弹出询问对话框，询问是否需要发布到好友
	{
		
		// Choosing the positive button opens RemoteVideoInfoActivity with the image URL, video
		// URL, message and name of the uploaded video; the negative button just closes the dialog.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("分享提示").setMessage("您是否需要把视频分享给朋友？").setPositiveButton("分享",
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						
						Intent intent = new Intent(NativeCameraVideo.this,RemoteVideoInfoActivity.class);
						intent.putExtra("imgurl", video.getIsrc());
						intent.putExtra("videourl", video
								.getVideoUrl());
						intent.putExtra("msg", video.getMsg());
						intent.putExtra("name", video.getName());
						startActivity(intent);
					
					}}).setNegativeButton("不分享",
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){}}).create();
		dialog.show();
	}


	@OnClick(R.id.c_changecodec) public void click(View view){
		btnCodec.setVisibility(View.VISIBLE);
		if(bHardCodec)
			btnCodec.setText("点击切换到硬编码");
		else
			btnCodec.setText("点击切换到软编码");
		bHardCodec = !bHardCodec;
	}

	/**
	 * True selects hardware encoding in MediaRecorderUtils.getRecorder; read only when startRecord
	 * creates a new recorder.
	 */
	private boolean bHardCodec = true;
	@ViewInject(R.id.c_changecodec) Button btnCodec;
	
	/**
	 * Returns the external storage tvlook folder when media is mounted, else the app cache
	 * directory, both with a trailing slash.
	 */
	public String getAvailableRecordPath()
	{
		if(externalMemoryAvailable())
			return Environment.getExternalStorageDirectory().getAbsolutePath()+"/tvlook/";
		else
			return this.getCacheDir().getAbsolutePath()+"/";
	}
	
	private boolean externalMemoryAvailable()
	{
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		// Stops the timer task from posting itself again.
		isShowTime = false;
		try
		{
			// The recorder is stopped before the camera it uses is released; any failure in either
			// ends in a toast.
			if (mediaRecorder!=null)
			{
				mediaRecorder.stop();
			    mediaRecorder.release();
				mediaRecorder = null;
			}
			if (myCamera!=null)
			{
				myCamera.stopPreview();
				myCamera.release();
				myCamera = null;
			}
		}
		catch(Exception ex)
		{
			showMsg(ex.toString());
		}
		// Because cameraState is static, resetting it here keeps a later instance from starting in
		// a stale PREVIEW or RECORDING state; an active upload keeps its state.
		if (cameraState !=CAMERA_STATE_UPLOADING)
			cameraState = CAMERA_STATE_IDLE;
    }
}
