/*
 * Runs one audio and video call, outgoing or incoming, chosen by the intent extra "type". onCreate
 * shows a dialog for the call, registers the activity as the phone unit's event handler and starts
 * decoding remote video. The SurfaceHolder callbacks open the main camera, set a 320x240 preview
 * and build the H264 encoder. That encoder is hooked to preview frames only when the call
 * connects, either when the user answers or when a status 0 reply arrives. Network callbacks feed
 * received data to the decoder view or close the screen, and onDestroy tears down audio processing
 * and sends the stop message.
 */
package com.garrarex.tvlook.phoneunit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.garrarex.communication.KryonetProtocol;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.global.CameraConfig;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.utils.LOGGER;

import h264.com.H264Encoder;
import h264.com.VView;

import java.io.IOException;
import java.util.List;

import net.iwebrtc.audioprocess.sdk.AudioProcess;

import xmu.swordbearer.audio.sender.AudioRecorder;

@SuppressLint("NewApi")
public class CallActivity extends Activity implements SurfaceHolder.Callback,IPhoneCallEvent{

	/**
	 * Decodes and shows the remote side's video; it is fed by OnReceiveData and stopped on a
	 * worker thread in onDestroy.
	 */
	private VView videoView;
	/**
	 * Small local camera preview; its holder callbacks open, configure and release the camera.
	 */
	private SurfaceView encodeView; 
	int cameraIndex;
	/**
	 * Null until surfaceCreated opens it, null when opening fails, and null again after
	 * surfaceDestroyed releases it; the callbacks check for null before use.
	 */
	private Camera mCamera;
	/**
	 * Made in surfaceChanged at the same 320x240 as the preview, so each frame it gets matches its
	 * size; it becomes the preview callback only once the call is connected.
	 */
	H264Encoder encoder;
	
	SurfaceHolder mHolder;
	
	
	private String from;
	private String to;
	private SurfaceHolder holder;
	
	int ssrc;
	/**
	 * Created on a worker thread when the call connects; surfaceDestroyed stops it.
	 */
	private AudioRecorder audioRecorder;// 音频录制
	private String type;
	private boolean bCreate;
	
	/**
	 * Set only for outgoing calls; OnReceivePhoneCallRsp tests it to tell an outgoing call's
	 * accepted reply from other replies.
	 */
	Dialog receivedlg;

	public CallActivity(){
		videoView = null;
		encodeView = null;
		ssrc =0;
		cameraIndex = 0;
		receivedlg = null;
		encoder=null;
		bCreate=false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first so the global calling flag is on for the screen's whole life; onDestroy clears
		// it.
		GlobalInfo.setbCalling(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phonecall);
		
		videoView = (VView)findViewById(R.id.h264view);
		encodeView = (SurfaceView)findViewById(R.id.surface);
		
		
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		
		// The preview takes a third of the screen height and a quarter of its width, so metrics of
		// 1920 high by 1080 wide give a view 640 high by 270 wide.
		ViewGroup.LayoutParams layout = encodeView.getLayoutParams();
		layout.height=dm.heightPixels / 3;
		layout.width = dm.widthPixels / 4;
		encodeView.setLayoutParams(layout);
		
		holder = encodeView.getHolder();
		holder.addCallback(this);
		// The intent must carry "type", since it is compared with equals here and in onDestroy.
		// Outgoing calls ("send") show the number in to, incoming ones the number in from.
		from = getIntent().getStringExtra("from");
		to = getIntent().getStringExtra("to");
		type = getIntent().getStringExtra("type");
		String title = "来电";
		if(type.equals("send"))
			title = "拨打";
		String msg = from;
		if(type.equals("send"))
			msg = to;
		if(type.equals("receive")){
			// Incoming call: the dialog offers answer or refuse, and the network calls run on
			// worker threads so the UI thread does not wait on them.
			Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage("电话号码:"+msg).setNegativeButton("接听", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//接听
					new Thread(new Runnable(){
						public void run(){
							// Runs in order on one thread, so the answer (0, "OK") goes out before
							// recording starts.
							GlobalInfo.getPhu().AnswerCall(from, to, 0,"OK");	
							audioRecorder = new AudioRecorder();
							audioRecorder.startRecording(CallActivity.this.ssrc,from,GlobalInfo.getPhu());
						}
					}).start();
					// Camera frames reach the encoder only from here, so nothing is sent before
					// the call is answered. Without a camera the call goes on with sound alone.
					if(mCamera != null)
						mCamera.setPreviewCallback(encoder);
				}
			})
			.setPositiveButton("断开", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// 拒绝接听
					new Thread(new Runnable() {
						public void run() {
							// Refusal is reported with 1 and "REFUSE", and the screen closes at
							// once without waiting for the send.
							GlobalInfo.getPhu().AnswerCall(from, to, 1, "REFUSE");
						}
					}).start();
					finish();
				}
			}).create();
			dialog.show();
		}
		else{
			// Outgoing call: the dialog only offers hang-up and stays up until
			// OnReceivePhoneCallRsp gets a status 0 reply and dismisses it.
			receivedlg = new AlertDialog.Builder(this).setTitle(title).setMessage("电话号码:"+msg)
			.setNegativeButton("断开", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					finish();
				}
		   }).create();
			receivedlg.show();
		}
		// Registered once the dialogs exist: a reply that came before this screen is handed over here.
		GlobalInfo.getPhu().SetCallEventProccer(this);
			
		// bCreate is false in every new instance, so this block runs once per created screen. It
		// installs a fresh global AudioProcess, which onDestroy destroys, and it starts remote
		// video decoding.
		if(!bCreate){
			GlobalInfo.mAudioProcess = new AudioProcess();
			GlobalInfo.mAudioProcess.init(8000, 2, 1);
			bCreate=true;
			videoView.startDecode();
		}
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Only reads the camera's current and supported parameters and writes them to the debug log;
	 * no setting is changed. mCamera must already be open.
	 */
	private void showCameraParams (){ 
		//定义摄像头参数信息的类并实例化
		android.hardware.Camera.Parameters parameters = mCamera.getParameters();
		int CurPreFmt = parameters.getPreviewFormat();
		Log.d("LeoHDRTest", "Enter SurfaceChanged Function ");
		Log.d("LeoHDRTest", "PreviewFormat =" + CurPreFmt);
		switch (CurPreFmt)
           {
		     case ImageFormat.UNKNOWN:
		        Log.d("LeoHDRTest","Current Preview Format is UNKNOWN");
		        break;
		     case ImageFormat.NV16:
		    	 Log.d("LeoHDRTest","Current Preview Format is NV16");
		    	 break;
		     case ImageFormat.NV21:
		    	 Log.d("LeoHDRTest","Current Preview Format is NV21");
		    	 break;
		     case ImageFormat.YUY2:
		    	 Log.d("LeoHDRTest","Current Preview Format is YUY2");
		    	 break;
		     case ImageFormat.YV12:
		    	 Log.d("LeoHDRTest","Current Preview Format is YV12");
		    	 break;
		     case ImageFormat.RGB_565:
		    	 Log.d("LeoHDRTest","Current Preview Format is RGB_565");
		    	 break;
		     case ImageFormat.JPEG:
		    	 Log.d("LeoHDRTest","Current Preview Format is JPEG");
		    	 break;
		     default:
		    	 Log.d("LeoHDRTest","Current Preview Format is default : UNKNOWN");
		    	 break; 
          }
		Size CurpreSize = parameters.getPreviewSize(); //获取预览图像大小
		Log.d("LeoHDRTest", "current Preview Size :" + CurpreSize.width + " x " 
							+ CurpreSize.height); 

		Size curPicSize = parameters.getPictureSize();
		Log.d("LeoHDRTest", "current Picture Size :" + curPicSize.width + " x " 
							+ curPicSize.height);
		int CurPicFmt = parameters.getPictureFormat();
		switch(CurPicFmt)
		{
		case ImageFormat.UNKNOWN:
			Log.d("LeoHDRTest","Picture Format is UNKNOWN");
			break;
		case ImageFormat.NV16:
	    	 Log.d("LeoHDRTest","Picture Format is NV16");
	    	 break;
	     case ImageFormat.NV21:
	    	 Log.d("LeoHDRTest","Picture Format is NV21");
	    	 break;
	     case ImageFormat.YUY2:
	    	 Log.d("LeoHDRTest","Picture Format is YUY2");
	    	 break;
	     case ImageFormat.YV12:
	    	 Log.d("LeoHDRTest","Picture Format is YV12");
	    	 break;
	     case ImageFormat.RGB_565:
	    	 Log.d("LeoHDRTest","Picture Format is RGB_565");
	    	 break;
	     case ImageFormat.JPEG:
	    	 Log.d("LeoHDRTest","Picture Format is JPEG");
	    	 break;
	     default:
	    	 Log.d("LeoHDRTest","Picture Format is default : UNKNOWN");
	    	 break; 
		}
		int[] CurPreRange = new int[2];             //获取当前预览图像Fps范围
		parameters.getPreviewFpsRange(CurPreRange);  //当前预览图像Fps范围
		Log.d("LeoHDRTest","Current Preview MinFps = " +CurPreRange[0]+"  MaxFps = " + CurPreRange[1]);
		
			    //当前的曝光补偿值
		Log.d("LeoHDRTest", "Current EV setting is " + parameters.getExposureCompensation() * parameters.getExposureCompensationStep());	
		
		Log.d("LeoHDRTest", "Jpeg Quality = " + parameters.getJpegQuality());
		
		Log.d("LeoHDRTest", " Min Exposure Comp  = " + parameters.getMinExposureCompensation()
							+"  Max Exposure Com = " + parameters.getMaxExposureCompensation());

        String strCurFocusMode = parameters.getFocusMode();
        // The current focus mode is matched case-insensitively, and a mode outside these seven
        // logs nothing.
        if (strCurFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO) )
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_AUTO");
		}
		else  if (strCurFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) )
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_CONTINUOUS_PICTURE");
		}
		else  if (strCurFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_CONTINUOUS_VIDEO");
		}
		else if(strCurFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_INFINITY))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_INFINITY");
		}
		else if(strCurFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_MACRO))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_MACRO");
		}
		else if (strCurFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_FIXED))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_FIXED");
		}
		else if (strCurFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_EDOF))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_EDOF");
		}
		

		List<int[]> SupPreFpsRangeList = parameters.getSupportedPreviewFpsRange(); //摄像头支持的预览Fps范围
		int[] SupPreRange;
		Log.d("LeoHDRTest","Support Preview FPS Range List :  ");
		for (int num=0; num < SupPreFpsRangeList.size(); num++)
		{
			SupPreRange= SupPreFpsRangeList.get(num);
			Log.d("LeoHDRTest","< "+num+" >" +" Min = " + SupPreRange[0] +"  Max = " + SupPreRange[1]);
		}
		
		if (parameters.isAutoExposureLockSupported()) //判断当前的相机参数下是否支持自动曝光锁
		{
			if (parameters.getAutoExposureLock()) //判断当前是否已锁定自动曝光
			{
				Log.d("LeoHDRTest","Auto Exposure is Locked");
			}
			else
			{
				Log.d("LeoHDRTest","Auto Exposure is not Locked");
			}
		}
		
		List<String> focusModesList = parameters.getSupportedFocusModes();
		
		// Reports only the first supported mode in this order, so a camera that has AUTO logs just
		// that line.
		if(focusModesList.contains(Camera.Parameters.FOCUS_MODE_AUTO))
		{
			Log.d("LeoHDRTest","Camera Support AUTO FOCUS MODE");
		}
		else  if (focusModesList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) )
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_CONTINUOUS_PICTURE");
		}
		else  if (focusModesList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_CONTINUOUS_VIDEO");
		}
		else if(focusModesList.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_INFINITY");
		}
		else if(focusModesList.contains(Camera.Parameters.FOCUS_MODE_MACRO))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_MACRO");
		}
		else if (focusModesList.contains(Camera.Parameters.FOCUS_MODE_FIXED))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_FIXED");
		}
		else if (focusModesList.contains(Camera.Parameters.FOCUS_MODE_EDOF))
		{
			Log.d("LeoHDRTest", "Current Focus Mode is FOCUS_MODE_EDOF");
		}
		
		
		List<Integer> supPicFmtList = parameters.getSupportedPictureFormats();//获取摄像头支持的照片格式
		Integer ISupPicFmt;
		Log.d("LeoHDRTest", "Supported Picutre Format :" );
		for (int num = 0; num < supPicFmtList.size();num++)
		{
			ISupPicFmt = supPicFmtList.get(num);
			Log.d("LeoHDRTest",ISupPicFmt+"" );
		}
		List<Integer> supPreFmtList = parameters.getSupportedPreviewFormats();//获取摄像头支持的预览格式。
		Integer ISupPreFmt;
		Log.d("LeoHDRTest", "Supported Preview Format :" );
		for (int num = 0; num < supPreFmtList.size(); num++)
		{
			ISupPreFmt = supPreFmtList.get(num);
			Log.d("LeoHDRTest",ISupPreFmt+"" );
		}
		
		List<Size> PicSupSizeList = parameters.getSupportedPictureSizes(); //获取摄像头支持的照片大小
		Size PicSupSize;
		Log.d("LeoHDRTest", "Camera Supported Pic Size are :");
		for (int num=0; num < PicSupSizeList.size();num++)
		{
			PicSupSize = PicSupSizeList.get(num);
			Log.d("LeoHDRTest", "< "+num+" >"+PicSupSize.width + " x " + PicSupSize.height);
		}
		
		
		Size PicPreSupSize;
		List<Size> supPreviewList = parameters.getSupportedPreviewSizes(); // 当前相机所支持的预览尺寸。
		Log.d("LeoHDRTest","Camera Supported Preview Size are :" );
		for (int num = 0; num < supPreviewList.size(); num++)
		{
			 PicPreSupSize = supPreviewList.get(num);
			 Log.d("LeoHDRTest","< "+num+" >"+PicPreSupSize.width+ " x " +PicPreSupSize.height);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The camera was opened in surfaceCreated, which always runs before this; it is null when
		// opening failed, and then there is no local preview.
		if(mCamera == null)
			return;
		// The preview is fixed at 320x240 and 5 frames a second whatever surface size arrives; the
		// encoder below must use the same size.
		android.hardware.Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPreviewSize(320, 240);
		parameters.setPreviewFrameRate(5);
		mCamera.setParameters(parameters);
		encoder = new H264Encoder(320,  240, 0,  GlobalInfo.getPhu(),1);
		try {
			// A failed display hookup is only logged, and the preview still starts.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Picks the first config whose ismain is "true"; with none, cameraIndex keeps its value, 0
		// on a new screen. Config ids start at 1, so id 2 opens camera 1, and id 0 gives -1, which
		// is clamped to 0.
		List<CameraConfig> list = GlobalInfo.GetCamerasConfig(this);
		for(CameraConfig config:list){
			if(!config.getIsmain().equals("true")){
				continue;
			}
			cameraIndex = config.getId()-1;// 配置编号转为摄像头索引
			if(cameraIndex  < 0 ){
				cameraIndex = 0;
			}
			break;
		}
		try{
			// Camera.open throws RuntimeException when the camera cannot be opened, for example
			// when it is in use; the call then has no local video.
			mCamera = Camera.open(cameraIndex);
		}
		catch(RuntimeException e){
			e.printStackTrace();
			mCamera=null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mCamera != null){
			// The callback is cleared before stopping so no frame reaches the encoder from a
			// camera being shut down, and release frees the camera for other users.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if(encoder != null){
			encoder = null;
		}
		// Recording stops with the surface, so losing the preview also ends outgoing sound.
		if(audioRecorder != null){
			audioRecorder.stopRecording();
		}
	}

	@Override
	public void OnReceiveData(KryonetProtocol.PhoneCallData data) {
		// Each received packet goes to the decoder view; no decoding happens here.
		if(videoView != null)
			videoView.InputData(data);
	}

	@Override
	public void OnReceiveCallRegisterOK() {
	}

	/**
	 * Handles the reply to an outgoing call, posting view work with runOnUiThread. Status 0 with
	 * receivedlg set connects the call, -100 shows the peer as offline, and any other status says
	 * the peer can't answer; both failure cases close the screen. On an incoming call receivedlg
	 * is null, so a status 0 reply also takes the last branch.
	 */
	@Override
	public void OnReceivePhoneCallRsp(final int status,final  String msg) {
		LOGGER.v("PHONECALL","OnReceivePhoneCallRsp status="+status);
		if(receivedlg != null && status == 0)
		{
			runOnUiThread(new Runnable(){
				public void run(){
					// Frames start reaching the encoder only now, as in the answer path of an
					// incoming call.
					if(mCamera != null)
						mCamera.setPreviewCallback(encoder);  
					receivedlg.hide();
					receivedlg.dismiss();
				}
			});
			
			new Thread(new Runnable(){
				public void run(){
					// Recording starts on its own thread, in parallel with the UI work above, and
					// from is passed to startRecording as in the answer path.
					audioRecorder = new AudioRecorder();
					audioRecorder.startRecording(CallActivity.this.ssrc,CallActivity.this.from,GlobalInfo.getPhu());
				}
			}).start();
		}else if(status == -100)
		{
				runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(CallActivity.this, "对方不在线", Toast.LENGTH_SHORT).show();
						finish();
					}});
        }
		else{
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CallActivity.this, "对方暂时无法接听您的电话", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			
		}
	}
	
	@Override
	public void OnReceivePhoneCallStop(){
	    // A remote hang-up only closes the screen; onDestroy then sends the stop and frees audio
	    // processing.
	    runOnUiThread(new Runnable() {
			public void run() {
				LOGGER.d("CallActivity", "OnReceivePhoneCallStop!!");
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported to TCAgent in step with the activity's life.
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The global AudioProcess is destroyed and cleared on the UI thread before the worker
		// below starts.
		GlobalInfo.setbCalling(false);
		if(GlobalInfo.mAudioProcess != null){
			GlobalInfo.mAudioProcess.destroy();
		}
		GlobalInfo.mAudioProcess=null;
		// Stopping video and sending StopCall run on a worker so onDestroy does not block; for
		// received calls, from and to are passed in swapped order.
		new Thread(new Runnable() {
			public void run() {
				if(videoView != null ){
					videoView.StopVideo();
				}
				if(type.equals("send"))
					GlobalInfo.getPhu().StopCall(from, to);
				else
					GlobalInfo.getPhu().StopCall(to,from);
			}
		}).start();
		super.onDestroy();
	}
}
