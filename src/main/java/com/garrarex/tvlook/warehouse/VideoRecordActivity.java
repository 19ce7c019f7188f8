/*
 * Shows a camera preview on a SurfaceView and turns one record button into a capture, record and
 * upload sequence. A press in PREVIEW deletes old files, builds fileName and takes a JPEG cover.
 * The jpeg callback saves the cover and calls startRecord, which reopens the camera and records an
 * MP4 through an IRecorder. A second press runs stopRecord, which uploads both files through
 * VodUploadTask. Upload results come back as Messages to MyHandler, which opens
 * RecordPublishActivity. The static cameraState decides what each press does, while fileName and
 * path tie the cover, the video and the upload together.
 */
package com.garrarex.tvlook.warehouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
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
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.utils.MessageInfoThread;
import com.garrarex.utils.VodUploadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback, OnClickListener, AutoFocusCallback, OnInfoListener, OnErrorListener {

	/**
	 * Codes posted to myhandler. startRecord sends the start code once the recorder is running,
	 * and stopRecord sends the stop code once preview has resumed.
	 */
	public static final int RECORD_START_OK_MSG=100;
	public static final int RECORD_STOP_OK_MSG=200;
	
	/**
	 * Values for cameraState. IDLE becomes PREVIEW in surfaceCreated, PREVIEW becomes TAKEPIC on a
	 * record press, and TAKEPIC becomes RECORDING in the jpeg callback. RECORDING becomes
	 * UPLOADING in stopRecord, and UPLOADING becomes PREVIEW on UPLOAD_TASK_COMPLETE. Failures
	 * fall back to PREVIEW.
	 */
	private static final int CAMERA_STATE_IDLE=0;
	private static final int CAMERA_STATE_PREVIEW=1;
	private static final int CAMERA_STATE_TAKEPIC=2;	
	private static final int CAMERA_STATE_RECORDING=3;
	private static final int CAMERA_STATE_UPLOADING=4;
	/**
	 * cameraState and cameraIndex are static, so they outlive this activity instance. onDestroy
	 * resets the state to IDLE unless an upload is in progress, and surfaceCreated moves IDLE to
	 * PREVIEW.
	 */
	private static int cameraState=CAMERA_STATE_IDLE;
	/**
	 * Index passed to Camera.open and CamcorderProfile. The switch button cycles it, and
	 * surfaceCreated resets it to 0 whenever it opens a camera.
	 */
	private static int cameraIndex=0;
	
	/**
	 * Created lazily in startRecord and set to null after every release in stopRecord, onError,
	 * onDestroy or a failed start, so each recording gets a new recorder.
	 */
	private IRecorder mediaRecorder;
	
	@ViewInject(R.id.c_changecodec)
	Button btnCodec;

	/**
	 * Runs only the timer task; upload and recorder messages go through myhandler instead.
	 */
	private Handler handler = new Handler();
	
	Camera myCamera;
	SurfaceView mySurfaceView;
	SurfaceHolder holder;
	private MessageInfoThread msgInfoThread;
	/**
	 * Static and built once from the application context, then reused, so each new message
	 * replaces the text of the toast already showing.
	 */
	static Toast mToast=null;
	Button cChangeCamera;
	private TextView timer;
	Button c_recode;
	/**
	 * -1 means the volume keys never changed zoom. Any other value is the last level set, and it
	 * is reapplied each time the camera parameters are rebuilt.
	 */
	private int zoom=-1;
	private boolean bDestroyActivity=false;
	/**
	 * Set on a record press to "<user>_yyyy_MM_dd_HH_mm_ss". It is the base name of both the .jpg
	 * cover and the .mp4, and the name given to the upload.
	 */
	String fileName = ""; 
	/**
	 * Elapsed recording time shown by the timer. startRecord resets it to zero and task advances
	 * it.
	 */
	private int hour = 0;
    private int minute = 0;
    private int second = 0;
    private VideoInfo video;
	/**
	 * Record directory from getAvailableRecordPath. It always ends in "/tvlook_tmp/", so appending
	 * fileName directly gives a path inside it.
	 */
	private  String path = "";
	SimpleDateFormat format1=null;
	/**
	 * Read from the starting intent and passed on unchanged to RecordPublishActivity in ifShare.
	 */
	private int commentto=0;
	private String creator;
	/**
	 * While true, task re-posts itself every second. Once it is false, the next tick does nothing
	 * and the chain ends.
	 */
	private boolean isShowTime;
	//拍照回调
	PictureCallback jpeg=new PictureCallback() {			
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);  
				//照片的命名，目标文件夹下，以当前文件名保存
				File file = new File(path+"/"+fileName+".jpg");
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));  
				//采用压缩转档方法   
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				//调用flush()方法，更新BufferStream
				bos.flush();
				//结束OutputStream
				bos.close();
				showMsg("\u6293\u62cd\u5c01\u9762\u56fe\u7247\u6210\u529f\uff0c\u5f00\u59cb\u5f55\u50cf");
				cameraState=CAMERA_STATE_RECORDING;		
				TCAgent.onEvent(VideoRecordActivity.this, "CAPTURE_OK");
				startRecord();
			} catch (Exception e) {
				e.printStackTrace();
				// No cover, no recording: back to preview with the button usable.
				showMsg(e.toString());
				cameraState=CAMERA_STATE_PREVIEW;
				c_recode.setClickable(true);
			}
		}		
	};

	/**
	 * Posts itself again before counting, so the display advances once per second. For example, at
	 * 00:59:59 a tick makes second 60, which becomes second 0 and minute 60, which becomes minute
	 * 0 and hour 1, giving "01:00:00".
	 */
	private Runnable task = new Runnable() {
		public void run() {
			if (isShowTime) {
				handler.postDelayed(this, 1000);
				second++;
				if (second >= 60) {
					minute++;
					second = second % 60;
				}
				if (minute >= 60) {
					hour++;
					minute = minute % 60;
				}
				timer.setText(format(hour) + ":" + format(minute) + ":"
						+ format(second));
			}
		}
	};
	/**
	 * The no-argument Handler binds to the thread that constructs the activity. Upload callbacks
	 * and MessageInfoThread therefore reach the views on that thread through it.
	 */
	private MyHandler myhandler = new MyHandler();	
	
	public static final int UPLOAD_PROGRESS = 11;
	public static final int UPLOAD_TASK_COMPLETE = 1;
	
	/**
	 * Passed to MediaRecorderUtils.getRecorder only when a new recorder is created. click() flips
	 * it, so a change takes effect on the next recording.
	 */
	private boolean bHardCodec=true;

	/**
	 * Back and unhandled keys go to super. Volume keys are consumed and step zoom by 5 when a
	 * camera is open and supports zoom. Up is clamped to the maximum and skipped when already
	 * there: with zoom 27 and max 30 it becomes 30. Down is floored at 1, not 0: zoom 3 becomes 1.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ret= super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN){
			if(myCamera!=null){
				Parameters params=myCamera.getParameters();
				if(params.isZoomSupported()){
					
					int controlMax=params.getMaxZoom();
					int controlZoom=params.getZoom();
					if(0!=controlMax && controlMax!=controlZoom){
						int zoom=controlZoom + 5;
						if(zoom > controlMax)
						{
							zoom = controlMax;
						}
						this.zoom=zoom;
						params.setZoom(zoom);
						myCamera.setParameters(params);
					}
				}
			}
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(myCamera!=null){
				Parameters params=myCamera.getParameters();
				if(params.isZoomSupported()){
					int controlMax=params.getMaxZoom();
					int controlZoom=params.getZoom();
					if(0!=controlMax){
						int zoom=controlZoom - 5;
						if(zoom <= 1)
						{
							zoom = 1;
						}
						this.zoom=zoom;
						params.setZoom(zoom);
						myCamera.setParameters(params);
					}
				}
			}
		}		         
		else{
			ret= super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Reads the current parameters and writes them back unchanged.
	 */
	private void setCameraDefaults(Camera mCamera) {

		Camera.Parameters params = mCamera.getParameters();
		mCamera.setParameters(params);
	}

	/**
	 * Reached only from the jpeg callback, after fileName and path are set. The camera used for
	 * the cover is released and reopened at cameraIndex before it is handed to the recorder. The
	 * sources are set before setProfile, and the bitrate after it, so the fixed 1,048,576 bps
	 * overrides the profile's value.
	 */
	@SuppressLint("NewApi")
	private void startRecord() {
		try {
			if(mediaRecorder==null){
				mediaRecorder = MediaRecorderUtils.getRecorder(bHardCodec);
			}
	
			myCamera.stopPreview();
			myCamera.release();
			myCamera = Camera.open(cameraIndex);
			setCameraDefaults(myCamera);
			mediaRecorder.setCamera(myCamera);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// The profile is tried in the order 480P, then HIGH, then LOW, for the camera at
			// cameraIndex.
			CamcorderProfile profile = null;
			if (CamcorderProfile.hasProfile(
					cameraIndex,
					CamcorderProfile.QUALITY_480P)) {
				profile = CamcorderProfile.get(
						cameraIndex,
						CamcorderProfile.QUALITY_480P);
			} else if (CamcorderProfile.hasProfile(
					cameraIndex,
					CamcorderProfile.QUALITY_HIGH)) {
				profile = CamcorderProfile.get(
						cameraIndex,
						CamcorderProfile.QUALITY_HIGH);
			} else if (CamcorderProfile.hasProfile(
					cameraIndex,
					CamcorderProfile.QUALITY_LOW)) {
				profile = CamcorderProfile.get(
						cameraIndex,
						CamcorderProfile.QUALITY_LOW);
			} 
			mediaRecorder.setProfile(profile);
			// This must match the .mp4 path that stopRecord uploads.
			mediaRecorder.setOutputFile(path + fileName + ".mp4");
			mediaRecorder.setPreviewDisplay(holder);
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOnErrorListener(this);
			mediaRecorder.setVideoEncodingBitRate(1024*1024);
			second=0;
			minute=0;
			hour=0;
			isShowTime = true;
			mediaRecorder.prepare();
			mediaRecorder.start();
			timer.setVisibility(View.VISIBLE);
			// The first tick comes one second after recording starts; the counters were zeroed
			// above.
			handler.postDelayed(task, 1000);
			showMsg("\u5f00\u59cb\u5f55\u50cf\u6210\u529f...");
			TCAgent.onEvent(VideoRecordActivity.this, "RECORD_START_OK");
			// MyHandler re-enables the record button and locks the camera switch while recording.
			Message msg=new Message();
			msg.what=RECORD_START_OK_MSG;
			myhandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("tvlook", "media record start error" + e.toString());
			showMsg("\u5f00\u59cb\u5f55\u50cf\u5931\u8d25," + e.toString());
			Map<String, Object> returnMap = new HashMap<String, Object>();
			returnMap.put("exception", e.toString());
			returnMap.put("stack", Log.getStackTraceString(e));
			TCAgent.onEvent(VideoRecordActivity.this,"RECORD_START_ERROR",  "msg", returnMap);
			// Back to preview with the button usable; the half-set-up recorder is let go.
			cameraState=CAMERA_STATE_PREVIEW;
			c_recode.setClickable(true);
			mediaRecorder.release();
			mediaRecorder=null;
		}		
	}
	
	/**
	 * Runs only from the record button in the RECORDING state, when mediaRecorder is set. The
	 * recorder is stopped, thumbnailed and released before the upload starts, so the .mp4 is
	 * complete. The upload callback builds a VideoInfo and hands it to notifyComplete. Afterwards
	 * preview resumes on myCamera with the same 640x480 JPEG settings and saved zoom used before a
	 * cover.
	 */
	private void stopRecord(){
		mediaRecorder.stop();
		mediaRecorder.MakeThumbnail(this);
		mediaRecorder.release();
		mediaRecorder=null;
		// Until the upload completes the record button only says so.
		cameraState=CAMERA_STATE_UPLOADING;
		// The display is frozen at the final time before isShowTime stops the tick.
		timer.setText(format(hour) + ":"+ format(minute) + ":" + format(second));
		isShowTime = false;
		showMsg("\u5f55\u50cf\u505c\u6b62\uff0c\u5f00\u59cb\u4e0a\u4f20...");
		msgInfoThread.setMessage("\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u5019\u3002\u3002\u3002");
		msgInfoThread.setbShouldExit(false);
		msgInfoThread.start();
		String usr = MyPreference.getInstance(getApplication()).getUserName();
		// Because path ends in "/", these paths name the files the jpeg callback and startRecord
		// wrote.
		VodUploadTask.upload(usr, fileName, path + fileName + ".jpg", path + fileName + ".mp4",
				new VodUploadTask.AfterUpload() {
					@Override
					public void DoAfterUpload(String name, String vodpath, String imgpath, String vodurl, String imgurl) {
						VideoInfo v = new VideoInfo();
						v.setName(name);
						v.setIsrc(imgurl);
						v.setVideoUrl(vodurl);
						v.setMsg(name);
						notifyComplete(v);
					}
				});
		TCAgent.onEvent(VideoRecordActivity.this, "RECORD_STOP_OK");							
		
		// Normally still the camera opened in startRecord; it is reopened only if it is null.
		if(null== myCamera){
			myCamera = Camera.open(cameraIndex);  
			try {
				myCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		//设置参数并且开始
		Parameters parameters = myCamera.getParameters(); 
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setPictureSize(640,480);  
		if(zoom!=-1)
			parameters.setZoom(zoom);				
		myCamera.setParameters(parameters);
		myCamera.startPreview(); 
		//success
		Message msg=new Message();
		msg.what=RECORD_STOP_OK_MSG;
		myhandler.sendMessage(msg);		
		
	}

	/**
	 * Reads the pass-through extras, prepares the record directory and builds MessageInfoThread
	 * bound to myhandler. It then registers for surface events; the camera itself opens later in
	 * surfaceCreated. It wires the switch and record buttons. Any exception during setup is shown
	 * and releases a held camera.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_layout);
		ViewUtils.inject(this);
		commentto=getIntent().getIntExtra("commentto", 0);
		creator=getIntent().getStringExtra("creator");
		rawName=getIntent().getStringExtra("rawName");
		
		try {
			path = getAvailableRecordPath();
			File dirTemp = new File(path);

			try {
				// mkdir creates only the last folder, so the storage root or cache dir above it
				// must already exist.
				if (!dirTemp.exists()) {// 目录不存在
					dirTemp.mkdir();// 建立目录

				}
			} catch (Exception e) {
			}
			msgInfoThread = new MessageInfoThread(myhandler);
			timer = (TextView) findViewById(R.id.arc_hf_video_timer);
			// 关联surfaceView，设置回调
			mySurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);

			holder = mySurfaceView.getHolder();
			holder.addCallback(this);
			mySurfaceView.setOnClickListener(this);

			/************************************************************
			 * 切换摄像头按钮
			 ***********************************************************/
			cChangeCamera = (Button) findViewById(R.id.c_changecamera);
			// Shown only when there are at least two cameras; the label ends with the current
			// position and count, such as 1/2.
			int cameraCount = Camera.getNumberOfCameras();
			if (cameraCount >1) {
				cChangeCamera.setVisibility(View.VISIBLE);
				String changeName = "\u5207\u6362\u955c\u59341/" + cameraCount;
				cChangeCamera.setText(changeName);
			}
			// Each press advances cameraIndex and wraps it. With two cameras, 1 becomes 2, which
			// equals the count, so it goes back to 0. The held camera is released before the next
			// is opened and previewed on the same holder. During recording, RECORD_START_OK_MSG
			// makes this button unclickable.
			cChangeCamera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						int cameraCount = Camera.getNumberOfCameras();
						cameraIndex++;
						if(cameraIndex==cameraCount)
							cameraIndex=0;
						if (myCamera != null) {
							myCamera.stopPreview();
							myCamera.release();
							myCamera = null;
						}
						String changeName = "\u5207\u6362\u955c\u5934" + (cameraIndex + 1) + "/"
								+ cameraCount;
						((Button) v).setText(changeName);

						if (myCamera == null) {
							myCamera = Camera.open(cameraIndex);  
							TCAgent.onEvent(VideoRecordActivity.this, "OPEN_CAMERA_OK");						
							try {
								myCamera.setPreviewDisplay(holder);
								myCamera.startPreview();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
			});

			/************************************************************
			 * 开始录像
			 ***********************************************************/
			c_recode = (Button) findViewById(R.id.c_recode);
			c_recode.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					try {
						// The button acts by state. In PREVIEW it starts the cover-then-record
						// sequence, in RECORDING it stops, and the other states only show a
						// message.
						if (cameraState == CAMERA_STATE_PREVIEW) {
							// 录制之前先删除上面残留的视频内容  
							String aPath=getAvailableRecordPath();
							// Deletes only plain files in the record directory, so the previous
							// cover and video are gone before the new name is built.
							delAllFile(aPath);
							
							Button btn = (Button) v;
							// The button stays unclickable until RECORD_START_OK_MSG, or a failed
							// cover or start, re-enables it.
							btn.setClickable(false);
							if (format1 == null)
								format1 = new SimpleDateFormat(
										"yyyy_MM_dd_HH_mm_ss");
							// 根据当前时间和用户名生成文件名
							fileName = format1.format(new Date());
							String mCurrentUsrName = MyPreference.getInstance(
									getApplication()).getUserName();
							// An empty user name is replaced by the fixed "12345" so the file name
							// always has a user part.
							if ("".equals(mCurrentUsrName))
								mCurrentUsrName = "12345";
							fileName = mCurrentUsrName + "_" + fileName;
							// 关闭camera
							if (myCamera != null) {
								myCamera.stopPreview();
								myCamera.release();
								myCamera = null;
							}

							if (myCamera == null) {
								myCamera = Camera.open(cameraIndex);  
								TCAgent.onEvent(VideoRecordActivity.this, "OPEN_CAMERA_OK");						
								try {
									myCamera.setPreviewDisplay(holder);
									myCamera.startPreview();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							//设置参数
							Parameters parameters = myCamera.getParameters(); 
							parameters.setPictureFormat(ImageFormat.JPEG);
							parameters.setPictureSize(640,480);  
							if(zoom!=-1)
								parameters.setZoom(zoom);				
							myCamera.setParameters(parameters);
							showMsg("\u6b63\u5728\u5236\u4f5c\u89c6\u9891\u5c01\u9762...");
							// TAKEPIC is set before takePicture, so presses during the capture
							// only show a message while the jpeg callback runs.
							cameraState=CAMERA_STATE_TAKEPIC;
							myCamera.takePicture(null, null, jpeg);  //拍照
						} else if (cameraState == CAMERA_STATE_RECORDING) {
							stopRecord();
						} else if (cameraState == CAMERA_STATE_IDLE) {
							showMsg("\u6444\u50cf\u5934\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u786e\u5b9a\u5df2\u7ecf\u6b63\u786e\u5b89\u88c5\u6444\u50cf\u5934\u6216\u9000\u51fa\u91cd\u65b0\u5c1d\u8bd5...");
						}else if(CAMERA_STATE_TAKEPIC==cameraState) {
							showMsg("\u5f53\u524d\u6b63\u5728\u6293\u56fe\u5f55\u50cf\uff0c\u8bf7\u7a0d\u5019...");
						}else if(CAMERA_STATE_UPLOADING==cameraState){
							showMsg("\u6b63\u5728\u4e0a\u4f20\u60a8\u521a\u624d\u5f55\u5236\u7684\u89c6\u9891\u7247\u65ad\uff0c\u8bf7\u7a0d\u5019...");
						}
					} catch (Exception e) {
						showMsg(e.toString());
						if (myCamera != null) {
							myCamera.release();
							myCamera = null;
						}
					}
				}
			});
		} catch (Exception e) {
			showMsg(e.toString());
			if (myCamera != null) {
				myCamera.stopPreview();
				myCamera.release();
				myCamera = null;
			}
		}

	}

	/**
	 * Restarts preview with the saved zoom each time the surface changes, which includes the call
	 * that follows surfaceCreated. Without a camera it does nothing.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("tvlook","camera video, surfaceChanged");
		// 没有可用的摄像头
		if(myCamera==null)
			return;
		Parameters parameters = myCamera.getParameters(); 
		parameters.setPictureFormat(ImageFormat.JPEG);
		if(zoom!=-1)
			parameters.setZoom(zoom);				
		myCamera.setParameters(parameters);
		myCamera.startPreview(); 
	}

	/**
	 * 显示msg
	 * @param arg
	 */
	public void showMsg(String arg){
		if(null==mToast){
			mToast=Toast.makeText(getApplicationContext(), arg, Toast.LENGTH_SHORT);
		}
		mToast.setText(arg);			
		mToast.setDuration(800);
		mToast.show();
	}
		
	@SuppressLint("NewApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (myCamera == null) {
			try {
				int cameraCount = Camera.getNumberOfCameras();
				if(0==cameraCount){
					// 当前设备无摄像头可用
					TCAgent.onEvent(this, "NO_CAMERA");
					showMsg("\u60a8\u7684\u667a\u80fd\u7535\u89c6\u672a\u5b89\u88c5\u6444\u50cf\u5934\uff0c\u8bf7\u5148\u5b89\u88c5\u6444\u50cf\u5934\u3002\u3002\u3002");
				}else{
					Log.v("tvlook", "had camera count " + cameraCount);
					cameraIndex = 0;
					// Only IDLE moves to PREVIEW. Any other static state from an earlier instance
					// is kept.
					if (cameraState == CAMERA_STATE_IDLE) {
						cameraState = CAMERA_STATE_PREVIEW;
					}

					myCamera = Camera.open(cameraIndex);
					
					Camera.Parameters camParams= myCamera.getParameters();
					if(null!=camParams){
						List<Size> picSizes=camParams.getSupportedPictureSizes();
						if(null!=picSizes){
							for(Size picSize : picSizes) {
								Log.v("tvlook", "suport pic size h=" + picSize.height + ", w=" + picSize.width);
							}
						}
						List<Size> previewSizes=camParams.getSupportedPreviewSizes();
						if(null!=previewSizes){
							for(Size previewSize : previewSizes) {
								Log.v("tvlook", "support preview size h=" + previewSize.height + ", w=" + previewSize.width);
							}
						}
						List<Size> videoSizes=camParams.getSupportedVideoSizes();
						if(null!=videoSizes){
							for(Size videoSize : videoSizes) {
								Log.v("tvlook", "support video size h=" + videoSize.height + ", w=" + videoSize.width);
							}
						}
						List<String> sceneModes=camParams.getSupportedSceneModes();
						if(null!=sceneModes){
							for(String sceneMode : sceneModes) {
								Log.v("tvlook", "suuport scenemode: " + sceneMode);
							}
						}
						List<Integer> previewFormats=camParams.getSupportedPreviewFormats();
						if(null!=previewFormats){
							for(Integer previewFormat : previewFormats) {
								Log.v("baiduyun", "suuport previewFormat: " + previewFormat);
							}
						}
					}
						
					myCamera.setPreviewDisplay(holder);
				}
				
			} catch (Exception e) {
				Log.e("tvlook", "open camera error " + e.toString());
				showMsg(e.toString()); 
				e.printStackTrace();
				StackTraceElement[] stes= e.getStackTrace();
				// Each frame contributes its class, file, line number and method joined with no
				// separator, followed by CRLF. The result is reported with the exception message
				// under OPEN_CAMERA_ERROR.
				String stack="";
				if(null!=stes){
					for (int i=0;i<stes.length;i++){
						stack+=stes[i].getClassName();
						stack+=stes[i].getFileName();
						stack+=stes[i].getLineNumber();
						stack+=stes[i].getMethodName();
						stack+="\r\n";
					}						
				}
				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put("message", e.getMessage());
				returnMap.put("stack", stack);
				TCAgent.onEvent(this, "OPEN_CAMERA_ERROR",  "msg", returnMap);
				if (myCamera != null) {
					myCamera.release();
					myCamera = null;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		bDestroyActivity=true;
		super.onDestroy();
		try{
			// 摄像头要stop,release
			if (mediaRecorder != null) {
				// The recorder is stopped and released before the camera, because the recorder was
				// given this camera. stop throws when nothing was recorded; both are released anyway.
				try {
					mediaRecorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaRecorder.release();
				mediaRecorder = null;
				isShowTime = false;
			}
			if (myCamera != null) {
				myCamera.stopPreview();
				myCamera.release();
				myCamera = null;
			}
		} catch (Exception e){
			showMsg(e.toString()); 
		}
		if(cameraState!=CAMERA_STATE_UPLOADING){
			cameraState=CAMERA_STATE_IDLE;
		}		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("tvlook", "surfaceDestroyed");
		// Unless a cover or a recording is being made, the camera is let go with its surface;
		// surfaceCreated opens it again.
		if (myCamera != null && cameraState != CAMERA_STATE_RECORDING && cameraState != CAMERA_STATE_TAKEPIC) {
			myCamera.stopPreview();
			myCamera.release();
			myCamera = null;
		}
	}

	/**
	 * Clicks on the surface view do nothing.
	 */
	@Override
	public void onClick(View v) {


	}

	/**
	 * 删除文件夹下所有文件
	 * @param path 文件夹完整绝对路径
	 */
	public void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists()|| !file.isDirectory()) {
			return;// 如果路径不存在，或者，是一个文件
		}
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator))
				temp = new File(path + tempList[i]);
			else
				temp = new File(path + File.separator + tempList[i]);
			if (temp.isFile()) {
				temp.delete();
			}
		}
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		Log.v("tvlook", "onAutoFocus");

	}

	/**
	 * Registered on the recorder in startRecord. It stops the recorder, ignoring a failing stop,
	 * releases it and ends the timer. It then restores preview with the same settings stopRecord
	 * uses. Unlike stopRecord, nothing is uploaded.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			showMsg("\u5f55\u50cf\u53d1\u751f\u9519\u8bef..." + what);
			try {
				mr.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mr.release();
			mediaRecorder = null;
			isShowTime = false;
			
			if (myCamera == null) {
				myCamera = Camera.open(cameraIndex);
				try {
					myCamera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//设置参数并且开始
			Parameters parameters = myCamera.getParameters(); 
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setPictureSize(640,480);  
			if(zoom!=-1)
				parameters.setZoom(zoom);				
			myCamera.setParameters(parameters);
			myCamera.startPreview();			
		} catch (Exception e) {
			showMsg("onError" + e.toString());
		}
		// Preview state and the start button are restored even if reopening the camera threw.
		cameraState = CAMERA_STATE_PREVIEW;
		c_recode.setText("\u5f00\u59cb\u5f55\u50cf");
		cChangeCamera.setClickable(true);
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

	}

	/**
	 * Pads one-digit numbers to two: 5 gives "05", 12 stays "12" and 125 stays "125".
	 */
	public String format(int i) {
		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * Handles upload, recorder and message-thread codes on the thread that created myhandler.
	 */
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_TASK_COMPLETE:// 上传任务完成
				Log.d("tvlook","upload complete");
				// The message thread is told to exit. When a VideoInfo is attached, ifShare opens
				// the publish screen and finishes this activity.
				cameraState=CAMERA_STATE_PREVIEW;
				showMsg("\u4e0a\u4f20\u6210\u529f!");
				msgInfoThread.setbShouldExit(true);
				TCAgent.onEvent(VideoRecordActivity.this,"RECORD_UPLOAD_COMPLETE");
				VideoInfo v = (VideoInfo) msg.obj;
				if (v != null) {
					video = v;
					ifShare();
				}

				break;
				
			case RECORD_START_OK_MSG:
				cameraState=CAMERA_STATE_RECORDING;
				c_recode.setClickable(true);
				cChangeCamera.setClickable(false);
				c_recode.setText("\u505c\u6b62\u5f55\u50cf");
				break;
			case RECORD_STOP_OK_MSG:
				c_recode.setText("\u5f00\u59cb\u5f55\u50cf");
				c_recode.setClickable(true);
				cChangeCamera.setClickable(true);
				showMsg("\u89c6\u9891\u5f55\u5236\u5b8c\u6210");
				
				break;

			case UPLOAD_PROGRESS:
				// Integer division converts bytes to KB. For example, 524288 of 2097152 bytes
				// gives 512 KB of 2048 KB, shown as "512" and "2,048", and 25%. A zero total skips
				// the update and avoids dividing by zero.
				int nUpBytes = msg.arg1 / 1024;
				int nAllBytes = msg.arg2 / 1024;
				DecimalFormat f = new DecimalFormat(",###");
				if (nAllBytes != 0)
					msgInfoThread.setMessage("\u89c6\u9891\u4e0a\u4f20\u4e2d,\u5df2\u4e0a\u4f20\uff1a" + f.format(nUpBytes)+ "KB\uff0c\u6587\u4ef6\u5927\u5c0f\uff1a" +f.format(nAllBytes) +"KB\u3002\u8fdb\u5ea6\uff1a"+(nUpBytes*100/nAllBytes)+"%\u3002");
				break;
			// MessageInfoThread's what code must not clash with 1, 11, 100 or 200.
			case MessageInfoThread.MSG_SHOW:
				Log.d("tvlook","uploading...");
				msgInfoThread.showMsg(getApplicationContext());
				break;
			}
			super.handleMessage(msg);

		}

	}

	/**
	 * 定位sd卡可用位置，原则上sd卡优先，没有sd卡，放在设备专有存储卡内
	 * @return
	 */
	public String getAvailableRecordPath(){
		if(externalMemoryAvailable()==false){
			return getCacheDir().getAbsolutePath()+"/tvlook_tmp/";			
		}else{
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tvlook_tmp/";
		}
	}
	private boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Callable from any thread; the VideoInfo travels as msg.obj to MyHandler.
	 */
	public void notifyComplete(VideoInfo video){
		Message msg = new Message();
		msg.what = UPLOAD_TASK_COMPLETE;
		msg.obj=video;
		myhandler.sendMessage(msg);
	}
	
	/**
	 * Raw byte counts go through unchanged; MyHandler converts them to KB and a percentage.
	 */
	public void notifyProgress(int uploadBytes,int allBytes){
		Message msg = new Message();
		msg.what = UPLOAD_PROGRESS;
		msg.arg1=uploadBytes;
		msg.arg2=allBytes;
		myhandler.sendMessage(msg);
	}

	/**
	 * 是否到分享跳转
	 */
	private void ifShare(){
		Intent informServerInfo = new Intent(VideoRecordActivity.this,
						RecordPublishActivity.class);
		informServerInfo.putExtra("imgurl", video.getIsrc());
		informServerInfo.putExtra("videourl", video.getVideoUrl());
		informServerInfo.putExtra("msg", video.getMsg());
		informServerInfo.putExtra("name", video.getName());
		informServerInfo.putExtra("commentto", commentto);
		informServerInfo.putExtra("creator", creator);
		informServerInfo.putExtra("rawName", rawName);
		startActivity(informServerInfo);
		VideoRecordActivity.this.finish();

	}
	
	/**
	 * 页面统计
	 */
	@Override
	protected void onResume(){
		super.onResume();
		TCAgent.onResume(this);
	}
	
	/**
	 * 页面统计
	 */
	@Override
	protected void onPause(){
		super.onPause();
		TCAgent.onPause(this);
	}
	
	private String rawName;
	/**
	 * The label is chosen from bHardCodec before it flips. The new value reaches only a recorder
	 * created after the current one is released.
	 */
	@OnClick(R.id.c_changecodec)
	public void click(View view){
		btnCodec.setVisibility(View.VISIBLE);
		if(bHardCodec)
			btnCodec.setText("\u70b9\u51fb\u5207\u6362\u5230\u786c\u7f16\u7801");
		else
			btnCodec.setText("\u70b9\u51fb\u5207\u6362\u5230\u8f6f\u7f16\u7801");
		bHardCodec=!bHardCodec;
	}
}
