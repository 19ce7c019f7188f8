/*
 * Records video clips from a device camera into a temporary directory and returns the latest clip
 * to the calling activity as its result. onCreate clears old clips and wires up the buttons,
 * surfaceCreated opens the camera, and surfaceChanged starts its preview. The record button
 * switches between startRecord and stopRecord and numbers the clips with fileIndex. Meanwhile a
 * TimerThread adds up the elapsed time and posts messages that CameraHandler turns into the time
 * display on the main thread. The finish button posts a message whose handler moves the latest
 * clip to the path named in the launching intent. Volume keys change the zoom, which is kept in a
 * field and applied again whenever the preview restarts.
 */
package com.garrarex.tvlook.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.garrarex.tvlook.R;
import com.garrarex.utils.LOGGER;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns one Camera and at most one MediaRecorder at a time; it acts as its own
 * surface, click, autofocus and recorder listener.
 */
@SuppressWarnings("deprecation")
public class CameraVideo extends Activity implements Callback,
		OnClickListener, AutoFocusCallback,
		MediaRecorder.OnInfoListener,
		MediaRecorder.OnErrorListener {
	SurfaceView mySurfaceView;
	Camera myCamera;
	SurfaceHolder holder;

	/**
	 * Static, so the chosen camera survives across instances of the activity; surfaceCreated sets
	 * it back to 0 each time it opens a camera.
	 */
	private static int cameraIndex = 0;
	
	/**
	 * Last zoom set with the volume keys; -1 means the zoom was never changed, so the preview
	 * keeps the camera's own zoom.
	 */
	private int zoom = -1;

	Button recOver;

	Button flashSwitch;

	Button cChangeCamera;

	TextView timeinfo;

	Button btnrec;

	TextView infoTxt;
	
	/**
	 * Flipped by the flash button's listener, which then turns the torch on or off.
	 */
	Boolean bFlashOn = false;

	/**
	 * Read by the timer thread to decide whether to count time, and by surfaceDestroyed to end a
	 * recording in progress.
	 */
	Boolean bRecording = false;

	/**
	 * Elapsed recording time, written by the timer thread and read by the handler on the main
	 * thread to format the display.
	 */
	long min = 0;
	long sec = 0;
	long msec = 0;
	/**
	 * File path taken from the MediaStore.EXTRA_OUTPUT extra of the launching intent; the finished
	 * clip is moved there.
	 */
	private String outpath = "";
	String fileName = "";
	/**
	 * Temporary directory for the clips, ending in a slash so a clip name can be appended
	 * directly.
	 */
	private String path = "";
	SimpleDateFormat format1 = null;
	private CameraHandler handler = new CameraHandler();

	/**
	 * Volume keys change the zoom and are consumed, because the method returns true for them;
	 * every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyReturn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			keyReturn = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			int max = 0;
			int curzoom = 0;
			Camera.Parameters params;
			if (myCamera != null) {
				params = myCamera.getParameters();
				if (params.isZoomSupported()) {
					max = params.getMaxZoom();
					curzoom = params.getZoom();
					// Zoom only grows while it is below the maximum. Example: with max 30 and zoom
					// 28, the value becomes 33 and is clamped to 30.
					if (max != 0 && max != curzoom) {
						curzoom += 5;
						if (curzoom > max)
							curzoom = max;
						// The new zoom is saved so that stopRecord, surfaceChanged and onError can
						// apply it again when they restart the preview.
						zoom = curzoom;
						params.setZoom(curzoom);
						myCamera.setParameters(params);
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			int max = 0;
			int curzoom = 0;
			Camera.Parameters params;
			if (myCamera != null) {
				params = myCamera.getParameters();
				if (params.isZoomSupported()) {
					max = params.getMaxZoom();
					curzoom = params.getZoom();
					if (max != 0) {
						curzoom -= 5;
						// The floor is 1. Example: zoom 3 minus 5 gives -2, which is raised to 1.
						if (curzoom <= 1)
							curzoom = 1;
						zoom = curzoom;
						params.setZoom(curzoom);
						myCamera.setParameters(params);
					}
				}
			}
		} else {
			keyReturn = super.onKeyDown(keyCode, event);
		}
		return keyReturn;
	}

	/**
	 * Moves the file to newPath, or into newPath keeping its name when newPath is a directory.
	 * renameTo returns false when the move cannot be done, for example across file systems.
	 */
	public static boolean Move(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		File dir = new File(newPath);
		// Example: moving "/tmp/1.mp4" to an existing directory "/out" renames it to "/out/1.mp4";
		// any other newPath is used as the full target name.
		File newFile = dir.isDirectory() ? new File(dir, oldFile.getName()) : dir;
		return oldFile.renameTo(newFile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameravideo);

		Intent intent = getIntent();
		Uri outputUri = intent
				.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (outputUri != null) {
			// When the intent has no output Uri, outpath stays empty.
			outpath = outputUri.getPath();
		}
		try {

			path = this.getAvailableRecordPath();

			File recordDir = new File(path);
			try {
				// mkdir creates only the last directory level. Any failure while preparing or
				// clearing the directory, including a null file list, is swallowed by the empty
				// catch.
				if (!recordDir.exists()) {
					recordDir.mkdir();
				}
				File files[] = recordDir.listFiles();
				for(int i=0;i<files.length;i++) {
					File theFile = files[i];
					// Old video files are deleted so the clips numbered from 0 in this session do
					// not mix with those of an earlier run.
					if(theFile.getName().endsWith(".mp4")
							|| theFile.getName().endsWith(".mpg")
							|| theFile.getName().endsWith(".h264")
							|| theFile.getName().endsWith(".264")
							) {
						theFile.delete();
					}
				}
			} catch (Exception e) {
			}

			mySurfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
			holder = mySurfaceView.getHolder();
			holder.addCallback(this);
			mySurfaceView.setOnClickListener(this);
			flashSwitch = (Button) this.findViewById(R.id.flash_switch);
			flashSwitch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bFlashOn = !bFlashOn;
					if (bFlashOn) {
						turnLightOn(myCamera);
						flashSwitch.setBackgroundResource(R.drawable.flash_on);
					} else {
						flashSwitch.setBackgroundResource(R.drawable.flash_off);
						turnLightOff(myCamera);
					}
				}
			});
			timeinfo = (TextView) this.findViewById(R.id.timeinfo);
			recOver = (Button) this.findViewById(R.id.recoverbtn);
			infoTxt = (TextView) this.findViewById(R.id.infotxt);
			cChangeCamera = (Button) this
					.findViewById(R.id.c_changecamera);
			// The switch button is made visible only when more than one camera exists.
			if(Camera.getNumberOfCameras() > 1) cChangeCamera.setVisibility(View.VISIBLE);
			cChangeCamera.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					int cameraCount = Camera.getNumberOfCameras();
					// The index wraps around. Example: with 2 cameras and index 1, it becomes 2,
					// which equals the count, so it goes back to 0.
					if (++cameraIndex == cameraCount) {
						cameraIndex = 0;
					} 
					// The current camera must be released before another one can be opened.
					if (myCamera != null) {
						myCamera.setPreviewCallback(null);
						myCamera.stopPreview();
						myCamera.release();
						myCamera = null;
					}
					if (myCamera == null) {
						myCamera = Camera.open(cameraIndex);
						// The preview is rotated 90 degrees here, as it is in surfaceCreated and
						// onError.
						myCamera.setDisplayOrientation(90);
						try {
							myCamera.setPreviewDisplay(holder);
							myCamera.startPreview();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
			btnrec = (Button) this.findViewById(R.id.recbtn);
			btnrec.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The timer thread is started on the first press, and again after
					// surfaceDestroyed ended it. It idles while not recording and ends once bExit
					// is set.
					if (timeInfo == null) {
						bExit = false;
						timeInfo = new TimerThread();
						new Thread(timeInfo).start();
					}
					if (!bRecording) {
						// The counters are cleared before recording so the display starts at
						// 00:00:00.
						min = sec = msec = 0;
						startRecord();
						// startRecord drops the recorder when it could not start; the screen stays as it is.
						if (mediaRecorder == null) return;
						btnrec.setBackgroundResource(R.drawable.stop_record);
						// Switching cameras and the flash are blocked while recording, because the
						// recorder holds the unlocked camera.
						cChangeCamera.setClickable(false);
						flashSwitch.setClickable(false);
						recOver.setVisibility(View.INVISIBLE);
						infoTxt.setText("请点击按钮停止录像，切换视频和闪光灯开关在您暂停的时候才可使用");
						// bRecording is set only after the recorder started, so the timer thread
						// does not count time for a recording that failed to start.
						bRecording = !bRecording;
					} else {
						// Clearing the flag first stops the timer loop from counting while the
						// recorder is being stopped.
						bRecording = !bRecording;
						stopRecord();
						// The next recording writes to a new file. Clip n is saved as n.mp4.
						fileIndex++;
						btnrec.setBackgroundResource(R.drawable.start_record);
						cChangeCamera.setClickable(true);
						flashSwitch.setClickable(true);
						recOver.setVisibility(View.VISIBLE);
						infoTxt.setText("请点击按钮重新录制，或点击完成按钮生成录像");
					}
				}
			});

			recOver.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					recOver.setVisibility(View.INVISIBLE);
					Message msg = new Message();
					msg.what = 200;
					// The clip just finished has the previous index. Example: after two recordings
					// fileIndex is 2, so "1.mp4" is sent.
					msg.obj = (fileIndex - 1) + ".mp4";
					handler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			// Any exception during setup is shown as a toast, and a camera that is already open is
			// released.
			showMsg(e.toString());
			if (myCamera != null) {
				myCamera.stopPreview();
				myCamera.release();
				myCamera = null;
			}
		}
	}

	/**
	 * Number of the next clip; it goes up by one after each completed recording.
	 */
	int fileIndex = 0;

	private void startRecord() {
		try {
			if (mediaRecorder == null)
				mediaRecorder = new MediaRecorder();
			// The camera has to leave preview and be unlocked before the MediaRecorder can take it
			// over with setCamera.
			myCamera.stopPreview();
			myCamera.unlock();
			mediaRecorder.setCamera(myCamera);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			CamcorderProfile profile = null;
			// The first profile the current camera supports is used, checked in this order: 480p,
			// then high, then low.
			if (CamcorderProfile.hasProfile(cameraIndex,
					CamcorderProfile.QUALITY_480P)) {
				profile = CamcorderProfile.get(cameraIndex,
						CamcorderProfile.QUALITY_480P);
			} else if (CamcorderProfile.hasProfile(cameraIndex,
					CamcorderProfile.QUALITY_HIGH)) {
				profile = CamcorderProfile.get(cameraIndex,
						CamcorderProfile.QUALITY_HIGH);
			} else if (CamcorderProfile.hasProfile(cameraIndex,
					CamcorderProfile.QUALITY_LOW)) {
				profile = CamcorderProfile.get(cameraIndex,
						CamcorderProfile.QUALITY_LOW);
			}
			mediaRecorder.setProfile(profile);
			// Example: the first clip in the external-storage case is written to
			// ".../xwangcai_tmp/0.mp4".
			mediaRecorder.setOutputFile(path + fileIndex + ".mp4");
			mediaRecorder.setPreviewDisplay(holder.getSurface());
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.setOnErrorListener(this);
			// Set after setProfile, so the profile's bit rate is replaced by 1 * 1024 * 1024 =
			// 1,048,576 bits per second.
			mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.e("tvlook", "media record start error" + e.toString());
			// The recorder that could not start is released and the camera taken back into preview.
			if (mediaRecorder != null) mediaRecorder.release();
			mediaRecorder = null;
			if (myCamera != null) {
				// lock gives the camera back to this app so its preview can run again.
				myCamera.lock();
				myCamera.startPreview();
			}
		}
	}

	private void stopRecord() {
		// Expects a recorder that is currently recording; the recorder is dropped once it has been
		// released.
		mediaRecorder.stop();
		mediaRecorder.release();
		mediaRecorder = null;
		// Reopens the camera on the current index if none is held.
		if (myCamera == null) {
			myCamera = Camera.open(cameraIndex);
			try {
				myCamera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Camera.Parameters params = myCamera.getParameters();
		params.setPictureFormat(PixelFormat.JPEG);
		// Picture format and size are set again and the saved zoom is restored before the preview
		// restarts.
		params.setPictureSize(640, 480);
		if(zoom != -1) params.setZoom(zoom);
		myCamera.setParameters(params);
		myCamera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LOGGER.d("tvlook", "camera video, surfaceChanged");
		// no camera could be opened in surfaceCreated
		if (myCamera == null) return;
		Camera.Parameters params = myCamera.getParameters();
		params.setPictureFormat(PixelFormat.JPEG);
		if(zoom != -1) params.setZoom(zoom);
		myCamera.setParameters(params);
		myCamera.startPreview();
	}

	/**
	 * One toast is shared and reused, so a new message replaces the text of the one on screen
	 * instead of queueing another toast.
	 */
	static Toast mToast = null;

	public void showMsg(String arg) {
		if (mToast == null)
			mToast = Toast.makeText(getApplicationContext(), arg,
					Toast.LENGTH_SHORT);
		mToast.setText(arg);
		mToast.setDuration(800);
		mToast.show();
	}

	public void onClick(View v) {
	}

	 @Override
	 public void surfaceCreated(SurfaceHolder holder) {
		// Opens camera 0 only when no camera is held yet. The preview display and rotation are set
		// here, and surfaceChanged starts the preview.
		if (myCamera == null) {
			try {
				int numberOfCameras = Camera.getNumberOfCameras();

				if(numberOfCameras == 0) {
					showMsg("您的智能电视未安装摄像头，请先安装摄像头。。。");
				} else {
					LOGGER.v("tvlook", "had camera count "+ numberOfCameras);
					cameraIndex = 0;
					myCamera = Camera.open(cameraIndex);
					
				    // The supported picture, preview and video sizes, scene modes and preview
				    // formats are only written to the log.
				    Camera.Parameters p = myCamera.getParameters();
				    if(p != null) {
                        List<Size> supportPicSize = p.getSupportedPictureSizes();
                        if(supportPicSize != null) {
                            for(Size size : supportPicSize) {
                                LOGGER.v("tvlook", "suport pic size h=" + size.height + ", w=" + size.width);
                            }
                        }
                        List<Size> supportPreviewSize = p.getSupportedPreviewSizes();
                        if(supportPreviewSize != null) {
                            for(Size size : supportPreviewSize) {
                                LOGGER.v("tvlook", "support preview size h=" + size.height + ", w=" + size.width);
                            }
                        }
                        List<Size> supportVideoSize = p.getSupportedVideoSizes();
                        if (supportVideoSize != null) {
                            for(Size size : supportVideoSize) {
                                Log.v("tvlook", "support video size h=" + size.height + ", w=" + size.width);
                            }
                        }
                        List<String> sceneModes = p.getSupportedSceneModes();
                        if (sceneModes != null) {
                            for(String scMode :sceneModes) {
                                LOGGER.v("tvlook", "suuport scenemode: " + scMode);
                            }
                        }
                        List<Integer> previewFormats = p.getSupportedPreviewFormats();
                        if (previewFormats != null) {
                            for(Integer previewFormat : previewFormats) {
                                LOGGER.v("baiduyun", "suuport previewFormat: " + previewFormat);
                            }
                        }
				    }
					myCamera.setPreviewDisplay(holder);
					myCamera.setDisplayOrientation(90);
				}
			} catch (Exception e1) {
				LOGGER.e("tvlook", "open camera error " + e1.toString());
				showMsg(e1.toString());
				e1.printStackTrace();
                // The stack trace is joined into one string, one frame per line, and sent with the
                // message as an event through TCAgent.onEvent.
                StackTraceElement[] stacks = e1.getStackTrace();
                String stackMsg = "";
                if (stacks != null) {
                    for (int l = 0; l < stacks.length; l++) {
                        stackMsg += stacks[l].getClassName();
                        stackMsg += stacks[l].getFileName();
                        stackMsg += stacks[l].getLineNumber();
                        stackMsg += stacks[l].getMethodName();
                        stackMsg += "\r\n";
                    }
                }					
                Map<String, Object> kv = new HashMap<String, Object>();
                kv.put("message", e1.getMessage());
                kv.put("stack", stackMsg);
                TCAgent.onEvent(this, "OPEN_CAMERA_ERROR", "msg", kv);
			    // A camera opened before the failure is released so it is not left held.
			    if (myCamera != null) {
	                myCamera.setPreviewCallback(null);
	                myCamera.release();
	                myCamera = null;
		        }
            }
		}
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Ends the timer thread's outer loop, then stops any active recording and releases the
			// camera.
			bExit = true;
			if (mediaRecorder != null) {
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			if (myCamera != null) {
				myCamera.stopPreview();
				myCamera.setPreviewCallback(null);
				myCamera.release();
				myCamera = null;
			}
		} catch (Exception e) {
			showMsg(e.toString());
		}
	}

	/**
	 * Stop flag for the timer thread, set when the surface or the activity goes away.
	 */
	Boolean bExit = false;

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The timer thread is told to stop, and its reference is cleared so the next record press
		// starts a new one.
		bExit = true;
		timeInfo = null;
		LOGGER.e("tvlook", "surfaceDestroyed");
		// The hidden screen ends a recording as the stop press does and gives the camera back to
		// other apps; surfaceCreated opens it again when the screen returns.
		if (bRecording) btnrec.callOnClick();
		if (myCamera != null) {
			myCamera.stopPreview();
			myCamera.setPreviewCallback(null);
			myCamera.release();
			myCamera = null;
		}
	}

	/**
	 * Non-null only from startRecord until stopRecord, onError or onDestroy; the record listener
	 * checks it to know whether recording started.
	 */
	private MediaRecorder mediaRecorder;

	/**
	 * Runs on the main thread and turns messages from the timer thread and the buttons into UI
	 * updates; every message also reaches super.handleMessage.
	 */
	class CameraHandler extends Handler {

		/**
		 * Pads to two digits. Example: 5 becomes "05", and 12 stays "12".
		 */
		private String format(long n) {
			String s = n + "";
			if (s.length() == 1) {
				s = "0" + s;
			}
			return s;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9981:
				// The last field is tenths of a second. Example: msec 220 gives 2 and displays as
				// "02".
				timeinfo.setText(format(min) + ":" + format(sec) + ":"
						+ format(msec / 100));
				break;
			case 180:
				int i = msg.arg1;
				// arg1 is shown as a percentage on the finish button.
				recOver.setText(i + "%");
				break;
			case 1:// records when the last frame was received
				lastReceiveFrameTime = new Date().getTime();
				break;
			case 200:
				String file = (String) msg.obj;
				Intent intent = new Intent();
				// The clip is moved to the file outpath, or into it when it is a directory, and handed
				// back from there; it stays in the temporary directory when it cannot be moved.
				String clip = Move(path + file, outpath) ? (new File(outpath).isDirectory()
						? new File(outpath, file).getPath() : outpath) : path + file;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, clip);
				Uri clipUri = Uri.parse("file://" + clip);
				intent.setData(clipUri);
				CameraVideo.this.setResult(RESULT_OK, intent);
		    	CameraVideo.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Turns the torch on only when the camera lists flash modes, supports torch and is not already
	 * in torch mode; otherwise nothing changes.
	 */
	public static void turnLightOn(Camera mCamera) {      
	    if (mCamera == null) {      
	        return;      
	    }      
	    Parameters parameters = mCamera.getParameters();      
	    if (parameters == null) {      
	        return;      
	    }      

	    List<String> flashModes = parameters.getSupportedFlashModes();      
	    // Check if camera flash exists      
	    if (flashModes == null) {      
	        return;      
	    }      
	    String flashMode = parameters.getFlashMode();      
	    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {      
	        // Turn on the flash      
	        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {      
	            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);      
	            mCamera.setParameters(parameters);   
	        }
	    }      
	}      

	/**
	 * Sets flash mode off when supported and not already off; if off is not supported, it only
	 * logs.
	 */
	public static void turnLightOff(Camera mCamera) {      
	    if (mCamera == null) {      
	        return;      
	    }      
	    Parameters parameters = mCamera.getParameters();      
	    if (parameters == null) {      
	        return;      
	    }      

	    List<String> flashModes = parameters.getSupportedFlashModes();      
	    String flashMode = parameters.getFlashMode();      
	    // Check if camera flash exists      
	    if (flashModes == null) {      
	        return;      
	    }      
	    if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {      
	        // Turn off the flash      
	        if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {      
	            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);      
	            mCamera.setParameters(parameters);      
	        } else {      
	        	LOGGER.e("XWANGCAI_CAMERA", "FLASH_MODE_OFF not supported");
	        }      
	    }      
	}   

	/**
	 * Time in milliseconds when the handler last received message 1.
	 */
	long lastReceiveFrameTime = 0l;

	public void onAutoFocus(boolean success, Camera camera) {
		LOGGER.v("tvlook","onAutoFocus");
	}

	/**
	 * Stops and releases the failed recorder, then restores the camera preview with the saved
	 * zoom, the same way stopRecord does, and leaves the screen ready to record again.
	 */
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			showMsg("录像发生错误..." + what);
			// The recorder passed in is the one held in mediaRecorder. It is stopped and released
			// here, and the exception catch covers a stop that fails.
			mr.stop();
			mr.release();
			if (myCamera == null) {
				myCamera = Camera.open(cameraIndex);
				try {
					myCamera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Camera.Parameters params = myCamera.getParameters();
			params.setPictureFormat(PixelFormat.JPEG);
			// Unlike stopRecord, this also sets the 90-degree rotation again.
			myCamera.setDisplayOrientation(90);
			params.setPictureSize(640, 480);
			if(zoom != -1) params.setZoom(zoom);
			myCamera.setParameters(params);
			myCamera.startPreview();
		} catch (Exception e1) {
			showMsg("onError" + e1.toString());
		}
		// The released recorder is dropped and the buttons go back to their stopped state, so the next
		// press starts a new recording.
		mediaRecorder = null;
		bRecording = false;
		btnrec.setBackgroundResource(R.drawable.start_record);
		cChangeCamera.setClickable(true);
		flashSwitch.setClickable(true);
	}

	public void onInfo(MediaRecorder mr, int what, int extra) {
	}

	/**
	 * Polls every 300 ms. While recording it adds the real time passed since the last tick to the
	 * counters and posts message 9981 to update the display.
	 */
	class TimerThread implements Runnable {

		public void run() {
			min = sec = msec = 0;
			while (!bExit) {
				long s, e, g = 0;
				// s is taken again before each recording loop, so time spent paused is never
				// counted.
				s = System.currentTimeMillis();
				while (bRecording) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					e = System.currentTimeMillis();
					g = e - s;
					s = e;

					// Carries overflow upward. Example: msec 900 plus 320 gives 1220, so sec goes
					// up by 1 and msec becomes 220; sec 60 likewise becomes one more minute.
					msec += g;
					sec += msec / 1000;
					msec = msec % 1000;
					min += sec / 60;
					sec = sec % 60;
					Message msg = new Message();
					msg.what = 9981;
					handler.sendMessage(msg);
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Set by the record button when it starts a TimerThread, and cleared by surfaceDestroyed.
	 */
	Runnable timeInfo = null;
	
	/**
	 * Uses external storage when it is mounted, and otherwise the app cache directory; both paths
	 * end in "/xwangcai_tmp/".
	 */
	public String getAvailableRecordPath() {
		String filePath = "";
		if(externalMemoryAvailable()) {
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/xwangcai_tmp/";
		} else filePath = this.getCacheDir().getAbsolutePath() + "/xwangcai_tmp/";
		 return filePath;
	}
	
	private boolean externalMemoryAvailable() {
        // Only the MEDIA_MOUNTED state counts as available; a read-only mount does not.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
	}
	
    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
    }	
}
