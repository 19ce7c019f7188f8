/*
 * Records video from a device camera into a temporary folder and hands the finished clip to an
 * upload task. A static state value decides what the record button does: from preview it empties
 * the folder, reopens the camera and calls startRecord, and while recording it calls stopRecord.
 * The surface callbacks open the camera in surfaceCreated and release it in surfaceDestroyed
 * unless a recording is running. Results of starting, stopping and recorder errors are posted to
 * MyHandler, which switches the state and the button labels. A Runnable ticks an on-screen
 * hh:mm:ss timer once a second, and the volume keys change a zoom value that is applied again
 * whenever the camera is reconfigured.
 */
package com.garrarex.tvlook.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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
import com.garrarex.tvlook.warehouse.VideoInfo;
import com.garrarex.utils.VodUploadTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The holder callback is registered in onCreate, and the recorder info and error listeners are
 * registered in startRecord.
 */
public class CameraVideo extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
                                                                                       Camera.AutoFocusCallback,
                                                                                       MediaRecorder.OnInfoListener,
                                                                                       MediaRecorder.OnErrorListener {
    /**
     * These are the values of cameraState, and the record button's click handler has a branch for
     * each one.
     */
    private static final int CAMERA_STATE_IDLE = 0;
    private static final int CAMERA_STATE_PREVIEW = 1;
    private static final int CAMERA_STATE_TAKEPIC = 2;
    private static final int CAMERA_STATE_RECORDING = 3;
    private static final int CAMERA_STATE_UPLOADING = 4;
    /**
     * Static, so the state outlives one activity instance. onDestroy resets it to IDLE unless an
     * upload is running, and surfaceCreated moves it from IDLE to PREVIEW.
     */
    private static int cameraState = CAMERA_STATE_IDLE;
    /**
     * Index of the camera in use, shared across instances. The switch button cycles it and
     * surfaceCreated resets it to 0.
     */
    private static int cameraIndex = 0;
    /**
     * A single toast that showMsg creates once and then only re-texts and shows again, so messages
     * replace one another.
     */
    static Toast mToast = null;

    SurfaceView mySurfaceView;
    Camera myCamera;
    SurfaceHolder holder;
    Button c_recode;
    Button cChangeCamera;
    private IRecorder mediaRecorder;
    /**
     * Last zoom set with the volume keys, where -1 means never set. Only when it is not -1 do the
     * reconfiguring paths write it into the camera parameters.
     */
    private int zoom = -1;
    /**
     * fileName becomes user name, '_' and timestamp, and it is the base name of both the .mp4 and
     * the .jpg inside path.
     */
    String fileName = "";
    /**
     * Holds only the bare yyyy_MM_dd_HH_mm_ss timestamp, which fixMsg turns into the upload title.
     */
    String fileNamePrefix = "";
    /**
     * Gates the timer task. While it is false the runnable neither updates the text nor reposts
     * itself, so the tick loop ends.
     */
    private boolean isShowTime;
    private TextView timer;
    private int hour = 0;
    private int minute = 0;
    private int second = 0;

    /**
     * Record folder ending in '/', set in onCreate. File paths are built by plain concatenation,
     * so the trailing separator is required.
     */
    private String path = "";
    SimpleDateFormat format1 = null;
    public final static int RECORD_START_OK_MSG = 100;
    public final static int RECORD_STOP_OK_MSG = 200;
    private VideoInfo video;
    /**
     * Set first thing in onDestroy so that the upload completion callback skips the share dialog
     * once the activity is gone.
     */
    private boolean bDestroyActivity = false;

    /**
     * Created on the main thread during construction, so the timer task runs there and may touch
     * the TextView.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself once a second while isShowTime is true and carries seconds into minutes and
     * minutes into hours. For example, at 00:59:59 the next tick makes second 60, which becomes
     * minute 60 with second 0, then hour 1 with minute 0, so 01:00:00 is shown.
     */
    private Runnable task = new Runnable() {
        public void run() {
            if (isShowTime) {
                // The repost is queued before the text update, and startRecord posts the first
                // tick one second after the recorder starts.
                handler.postDelayed(this, 1000);
                second++;

                if (CameraVideo.this.second >= 60) {
                    CameraVideo.this.minute++;
                    CameraVideo.this.second = CameraVideo.this.second % 60;
                }

                if (CameraVideo.this.minute >= 60) {
                    CameraVideo.this.hour++;
                    CameraVideo.this.minute = CameraVideo.this.minute % 60;
                }

                timer.setText(format(CameraVideo.this.hour) + ":" + format(CameraVideo.this.minute) + ":" +
                              format(CameraVideo.this.second));
            }
        }
    };

    /**
     * Codes for the messages posted by notifyComplete and notifyProgress.
     */
    public final static int UPLOAD_TASK_COMPLETE = 1;
    public final static int UPLOAD_PROGRESS = 11;
    private MyHandler myhandler = new MyHandler();

    // true: hardware encoder, false: software encoder
    private boolean bHardCodec = true;

    /**
     * Back and all other keys go to the default handling. Volume up and down change the zoom on
     * key down and return true, so the event is consumed instead of changing volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean reValue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            reValue = super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (myCamera != null) {
                Camera.Parameters params = myCamera.getParameters();
                if (params.isZoomSupported()) {
                    int max = params.getMaxZoom();
                    int curzoom = params.getZoom();
                    // Skipped when the camera reports a max zoom of 0 or is already at max. For
                    // example, with max 30 and current 28, adding 5 gives 33, which is clamped to
                    // 30.
                    if (max != 0 && max != curzoom) {
                        curzoom += 5;
                        if (curzoom > max) {
                            curzoom = max;
                        }

                        // Remembered so that stopRecord, onError, surfaceChanged and the record
                        // button put the same zoom back on a reopened camera.
                        zoom = curzoom;
                        params.setZoom(curzoom);
                        myCamera.setParameters(params);
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (myCamera != null) {
                Camera.Parameters params = myCamera.getParameters();
                if (params.isZoomSupported()) {
                    int max = params.getMaxZoom();
                    int curzoom = params.getZoom();
                    // Steps down by 5 with a floor of 1. For example, a current zoom of 4 becomes
                    // -1 and is raised to 1.
                    if (max != 0) {
                        curzoom -= 5;
                        if (curzoom <= 1) {
                            curzoom = 1;
                        }

                        zoom = curzoom;
                        params.setZoom(curzoom);
                        myCamera.setParameters(params);
                    }
                }
            }
        } else {
            reValue = super.onKeyDown(keyCode, event);
        }

        return reValue;
    }

    /**
     * Reads the camera's current parameters and writes them straight back without changes.
     */
    private void setCameraDefaults(Camera mCamera) {
        Camera.Parameters parameters = mCamera.getParameters();
        mCamera.setParameters(parameters);
    }

    /**
     * Called by the record button after it has already set the state to RECORDING. The previewing
     * camera is replaced by a fresh open of cameraIndex, which goes to the recorder together with
     * camera video, mic audio, a quality profile and a bitrate of 1048576. After prepare and
     * start, the timer begins and RECORD_START_OK_MSG is posted. Any exception instead resets the
     * state to PREVIEW, re-enables the button and drops the recorder.
     */
    private void startRecord() {
        try {
            // A new recorder is built from bHardCodec whenever the last one was released, which
            // stopRecord, onError and a failed start all do.
            if (mediaRecorder == null) {
                mediaRecorder = MediaRecorderUtils.getRecorder(bHardCodec);
            }

            myCamera.stopPreview();
            myCamera.release();
            myCamera = Camera.open(cameraIndex); // attempt to get a Camera instance
            setCameraDefaults(myCamera);
            mediaRecorder.setCamera(myCamera);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            CamcorderProfile profile = null;
            // The profile is looked up for the camera at cameraIndex. The preference order is 480P,
            // then HIGH, then LOW, and if none exists the profile stays null.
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

            // The output is <path><user>_<timestamp>.mp4. stopRecord builds the same base name for
            // the upload and the .jpg.
            mediaRecorder.setOutputFile(path + fileName + ".mp4");

            mediaRecorder.setPreviewDisplay(holder);
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);

            mediaRecorder.setVideoEncodingBitRate(1048576);

            // The counters are zeroed so the timer counts from this recording.
            second = 0;
            minute = 0;
            hour = 0;
            isShowTime = true;

            // prepare has to come before start. If either one throws, the catch runs before the
            // timer has been posted.
            mediaRecorder.prepare();
            mediaRecorder.start();

            timer.setVisibility(View.VISIBLE);
            handler.postDelayed(task, 1000);

            showMsg("开始录像成功...");
            TCAgent.onEvent(this, "RECORD_START_OK");

            // MyHandler re-enables the button, turns it into a stop button and locks camera
            // switching.
            Message msg = new Message();
            msg.what = RECORD_START_OK_MSG;
            myhandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tvlook", "media record start error" + e.toString());
            showMsg("开始录像失败," + e.toString());

            Map<String, Object> kv = new HashMap<String, Object>();
            kv.put("exception", e.toString());
            kv.put("stack", Log.getStackTraceString(e));
            TCAgent.onEvent(this, "RECORD_START_ERROR", "msg", kv);

            // Back to preview with the button usable; the half-set-up recorder is let go.
            cameraState = CAMERA_STATE_PREVIEW;
            c_recode.setClickable(true);
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops the recorder, makes a thumbnail and releases the recorder, then freezes the timer text
     * and starts uploading the clip and thumbnail. It then restarts the preview with JPEG 640x480
     * and the saved zoom, and posts RECORD_STOP_OK_MSG. When the upload finishes, its callback
     * fills video and offers sharing if the activity still exists.
     */
    private void stopRecord() {
        mediaRecorder.stop(); // 停止刻录
        mediaRecorder.MakeThumbnail(this);
        mediaRecorder.release(); // 释放资源
        mediaRecorder = null;

        // Written once more with the final counts, because isShowTime turns false next and the
        // task then stops updating.
        timer.setText(format(hour) + ":" + format(minute) + ":" + format(second));
        isShowTime = false;

        showMsg("录像停止，开始上传，上传完成后将会通知你");

        String usr = MyPreference.getInstance(getApplication()).getUserName();
        // The title is the readable form of the bare timestamp. The user name and both file paths
        // are passed along with it.
        VodUploadTask.upload(usr, fixMsg(fileNamePrefix), path + fileName + ".jpg", path + fileName + ".mp4",
                new VodUploadTask.AfterUpload() {
                    @Override
                    public void DoAfterUpload(String name, String vodpath, String imgpath, String vodurl,
                            String imgurl) {
                        showMsg("视频" + name + "上传成功，请重新刷新视频列表");
                        TCAgent.onEvent(CameraVideo.this, "RECORD_UPLOAD_COMPLETE");

                        // delete vod files
                        File file = new File(vodpath);
                        // deleteOnExit only marks the files for removal when the VM exits.
                        // delAllFile empties the folder at the next recording start.
                        file.deleteOnExit();

                        File file1 = new File(imgpath);
                        file1.deleteOnExit();

                        // The name doubles as the message and the id is 0. These fields become the
                        // share intent's extras in ifShare.
                        VideoInfo v = new VideoInfo();
                        v.setName(name);
                        v.setIsrc(imgurl);
                        v.setVideoUrl(vodurl);
                        v.setMsg(name);
                        v.setId(0);
                        video = v;

                        // The upload callback can arrive after onDestroy, and no dialog is shown
                        // in that case.
                        if (!bDestroyActivity) {
                            ifShare();
                        }
                    }
                });

        TCAgent.onEvent(this, "RECORD_STOP_OK");

        // Normally the camera opened in startRecord is still held here, so a new one is opened
        // only when none is.
        if (myCamera == null) {
            myCamera = Camera.open(cameraIndex);
            try {
                myCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Camera.Parameters params = myCamera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        params.setPictureSize(640, 480);
        if (zoom != -1) {
            params.setZoom(zoom);
        }

        myCamera.setParameters(params);
        myCamera.startPreview();

        Message msg = new Message();
        msg.what = RECORD_STOP_OK_MSG;
        myhandler.sendMessage(msg);
    }

    /**
     * Rewrites an underscore-joined timestamp of exactly six parts with the Chinese date and time
     * unit characters. For example, 'a_b_c_d_e_f' becomes 'a年b月c日 d时e分f秒', and any other part
     * count is returned unchanged.
     */
    private String fixMsg(String msg) {
        String[] ss = msg.split("_");
        String ret = "";
        if (ss.length == 6) {
            ret += ss[0];
            ret += "年";
            ret += ss[1];
            ret += "月";
            ret += ss[2];
            ret += "日 ";
            ret += ss[3];
            ret += "时";
            ret += ss[4];
            ret += "分";
            ret += ss[5];
            ret += "秒";
        } else {
            ret = msg;
        }

        return ret;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only views and listeners are set up here. The camera opens in surfaceCreated once the
        // surface exists.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.camera_layout);

        ViewUtils.inject(this);
        try {
            // mkdir creates only the last folder level, and its result and any exception are
            // ignored.
            path = getAvailableRecordPath(); // 文件夹不存在时创建
            File recordDir = new File(path);
            try {
                if (!recordDir.exists()) {
                    recordDir.mkdir();
                }
            } catch (Exception e) {
            }

            timer = (TextView) this.findViewById(R.id.arc_hf_video_timer);
            mySurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
            holder = mySurfaceView.getHolder(); // 取得mySurfaceView中的serfaceHolder
            holder.addCallback(this); // serfaceHolder添加回调
            mySurfaceView.setOnClickListener(this);

            cChangeCamera = (Button) findViewById(R.id.c_changecamera);
            // The switch button is shown only when there are two or more cameras, labelled as
            // camera 1 of the count.
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount > 1) {
                cChangeCamera.setVisibility(View.VISIBLE);
                String changeName = "切换镜头1/" + cameraCount;
                cChangeCamera.setText(changeName);
            }
            // Advances cameraIndex with wrap-around, releases the current camera, then opens and
            // previews the next one on the same holder. For example, with 2 cameras, index 1
            // becomes 2, which equals the count and wraps to 0, labelled 1/2.
            cChangeCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cameraCount = Camera.getNumberOfCameras();
                    cameraIndex = cameraIndex + 1;
                    if (cameraIndex == cameraCount) {
                        cameraIndex = 0;
                    }

                    if (myCamera != null) {
                        myCamera.stopPreview();
                        myCamera.release();
                        myCamera = null;
                    }

                    String changeName = "切换镜头" + (cameraIndex + 1) + "/" + cameraCount;
                    ((Button) v).setText(changeName);

                    if (myCamera == null) {
                        myCamera = Camera.open(cameraIndex);
                        TCAgent.onEvent(CameraVideo.this, "OPEN_CAMERA_OK");
                        try {
                            myCamera.setPreviewDisplay(holder);
                            myCamera.startPreview();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            c_recode = (Button) this.findViewById(R.id.c_recode);
            c_recode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // From PREVIEW the button starts recording and from RECORDING it stops.
                        // The other states only show a wait or failure message.
                        if (cameraState == CAMERA_STATE_PREVIEW) {
                            // 删除过期视频文件
                            String path = getAvailableRecordPath();
                            // Every plain file left in the record folder is deleted before the new
                            // clip is named.
                            delAllFile(path);

                            Button btn = (Button) v;
                            // Stays disabled until RECORD_START_OK_MSG or a failed start turns it
                            // back on.
                            btn.setClickable(false);

                            if (null == format1) {
                                format1 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                            }
                            // The timestamp has one-second resolution, so two starts within the
                            // same second get the same file name.
                            fileName = format1.format(new Date());
                            fileNamePrefix = fileName;

                            String usrName = MyPreference.getInstance(getApplication()).getUserName();
                            // An empty user name is replaced by a fixed placeholder, so the file
                            // name always starts with a user part.
                            if ("".equals(usrName)) {
                                usrName = "12345";
                            }
                            fileName = usrName + "_" + fileName;

                            // The camera is closed and reopened at cameraIndex, previewed, then
                            // given JPEG 640x480 settings and the saved zoom before startRecord
                            // swaps it again.
                            if (myCamera != null) {
                                myCamera.stopPreview();
                                myCamera.release();
                                myCamera = null;
                            }

                            if (myCamera == null) {
                                myCamera = Camera.open(cameraIndex);
                                TCAgent.onEvent(CameraVideo.this, "OPEN_CAMERA_OK");
                                try {
                                    myCamera.setPreviewDisplay(holder);
                                    myCamera.startPreview();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            Camera.Parameters params = myCamera.getParameters();
                            params.setPictureFormat(ImageFormat.JPEG);
                            params.setPictureSize(640, 480);
                            if (zoom != -1) {
                                params.setZoom(zoom);
                            }

                            myCamera.setParameters(params);

                            // The state is set before the call because startRecord puts it back to
                            // PREVIEW on failure.
                            cameraState = CAMERA_STATE_RECORDING;
                            startRecord();
                        } else if (cameraState == CAMERA_STATE_RECORDING) {
                            stopRecord();
                        } else if (cameraState == CAMERA_STATE_IDLE) {
                            showMsg("摄像头启动失败，请确定已经正确安装摄像头或退出重新尝试...");
                        } else if (CAMERA_STATE_TAKEPIC == cameraState) {
                            showMsg("当前正在抓图录像，请稍候...");
                        } else if (CAMERA_STATE_UPLOADING == cameraState) {
                            showMsg("正在上传您刚才录制的视频片断，请稍候...");
                        }
                    } catch (Exception e) {
                        // After an exception, myCamera is left null and the state unchanged. The
                        // switch button or a later surfaceCreated opens a camera again.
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

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("tvlook", "camera video, surfaceChanged");
        // No camera is held when the device has none or opening it failed.
        if (myCamera == null) {
            return;
        }

        Camera.Parameters params = myCamera.getParameters();
        params.setPictureFormat(ImageFormat.JPEG);
        if (zoom != -1) {
            params.setZoom(zoom);
        }

        myCamera.setParameters(params);
        myCamera.startPreview();
    }

    /**
     * Builds the shared toast from the application context on first use. After that it only
     * changes the text and duration and shows it again.
     */
    public void showMsg(String arg) {
        if (mToast == null) {
            mToast = Toast.makeText(this.getApplicationContext(), arg, Toast.LENGTH_SHORT);
        }

        mToast.setText(arg);
        mToast.setDuration(800);
        mToast.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (myCamera == null) {
            try {
                int i = Camera.getNumberOfCameras();
                if (i == 0) {
                    TCAgent.onEvent(this, "NO_CAMERA");
                    showMsg("您的智能电视未安装摄像头，请先安装摄像头。。。");
                } else {
                    Log.v("tvlook", "had camera count " + i);

                    // Reset to 0 so that a recreated surface starts on the first camera even after
                    // switching.
                    cameraIndex = 0;
                    if (cameraState == CAMERA_STATE_IDLE) {
                        cameraState = CAMERA_STATE_PREVIEW; // 标识进入预览状态
                    }

                    myCamera = Camera.open(cameraIndex);
                    Camera.Parameters params = myCamera.getParameters();
                    if (null != params) {
                        List<Camera.Size> supportPicSize = params.getSupportedPictureSizes();
                        if (null != supportPicSize) {
                            for (Camera.Size size : supportPicSize) {
                                Log.v("tvlook", "suport pic size h=" + size.height + ", w=" + size.width);
                            }
                        }

                        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
                        if (null != supportedPreviewSizes) {
                            for (Camera.Size size : supportedPreviewSizes) {
                                Log.v("tvlook", "support preview size h=" + size.height + ", w=" + size.width);
                            }
                        }
                    }

                    myCamera.setPreviewDisplay(holder);
                }
            } catch (Exception e) {
                Log.e("tvlook", "open camera error " + e.toString());
                showMsg(e.toString());

                e.printStackTrace();
                StackTraceElement[] stackElements = e.getStackTrace();
                String stackMessage = "";
                // For each frame, class, file, line and method are joined with no separators, one
                // frame per line.
                if (stackElements != null) {
                    for (int i = 0; i < stackElements.length; i++) {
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
                TCAgent.onEvent(this, "OPEN_CAMERA_ERROR", "msg", kv);

                if (myCamera != null) {
                    myCamera.release();
                    myCamera = null;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before any cleanup so that an upload callback arriving later sees that the activity
        // is gone.
        bDestroyActivity = true;
        super.onDestroy();
        try {
            if (mediaRecorder != null) {
                // stop throws when nothing was recorded; the recorder and camera are released anyway.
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
        } catch (Exception e) {
            showMsg(e.toString());
        }

        // keep the uploading state, otherwise reset to idle
        if (cameraState != CAMERA_STATE_UPLOADING) {
            cameraState = CAMERA_STATE_IDLE;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("tvlook", "surfaceDestroyed");
        // Out of a recording the camera is let go with its surface; surfaceCreated opens it again.
        if (myCamera != null && cameraState != CAMERA_STATE_RECORDING) {
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }

    // 删除录像临时目录下的文件
    public void delAllFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            String[] tempList = file.list();
            File temp = null;
            for (int i = 0; i < tempList.length; i++) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.v("tvlook", "onAutoFocus");
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        try {
            showMsg("录像发生错误..." + what);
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

            Camera.Parameters params = myCamera.getParameters();
            params.setPictureFormat(ImageFormat.JPEG);
            params.setPictureSize(640, 480);
            if (zoom != -1) {
                params.setZoom(zoom);
            }

            myCamera.setParameters(params);
            myCamera.startPreview();
        } catch (Exception e) {
            showMsg("onError" + e.toString());
        }

        cameraState = CAMERA_STATE_PREVIEW;
        myhandler.sendEmptyMessage(RECORD_STOP_OK_MSG);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }

    /**
     * Pads one-character values with a leading zero, so 7 gives '07' and 12 stays '12'.
     */
    public String format(int i) {
        String s = i + "";
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Wraps the video in an UPLOAD_TASK_COMPLETE message, stored in obj, and posts it to
     * MyHandler.
     */
    public void notifyComplete(VideoInfo video) {
        Message msg = new Message();
        msg.what = UPLOAD_TASK_COMPLETE;
        msg.obj = video;
        myhandler.sendMessage(msg);
    }

    /**
     * Puts the uploaded and total byte counts into arg1 and arg2 of an UPLOAD_PROGRESS message.
     */
    public void notifyProgress(int uploadBytes, int allBytes) {
        Message msg = new Message();
        msg.what = UPLOAD_PROGRESS;
        msg.arg1 = uploadBytes;
        msg.arg2 = allBytes;
        myhandler.sendMessage(msg);
    }

    /*
     * 是否分享视频
     */
    private void ifShare() {
        // Asks whether to share the clip. The positive button opens RemoteVideoInfoActivity with
        // the image URL, video URL, message and name taken from video, which the upload callback
        // sets just before calling this.
        Dialog dialog = new AlertDialog.Builder(this).setTitle("分享提示").setMessage("您是否需要把视频分享给朋友？").setPositiveButton("分享",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(CameraVideo.this, RemoteVideoInfoActivity.class);
                        intent.putExtra("imgurl", video.getIsrc());
                        intent.putExtra("videourl", video.getVideoUrl());
                        intent.putExtra("msg", video.getMsg());
                        intent.putExtra("name", video.getName());
                        startActivity(intent);
                    }
                }).setNegativeButton("不分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        dialog.show();

    }

    @Override
    public void onClick(View v) {
    }

    // temp dir for camera
    public String getAvailableRecordPath() {
        // Uses tvlook_tmp under external storage when it is mounted, otherwise under the app
        // cache. The result ends in '/', which the file-name concatenations rely on.
        if (externalMemoryAvailable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/tvlook_tmp/";
        } else {
            return this.getCacheDir().getAbsolutePath() + "/tvlook_tmp/";
        }
    }

    // check external memory is available or not
    private boolean externalMemoryAvailable() {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount falls back to the cache
        // folder.
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TCAgent tracking is opened here and paired with the onPause call below.
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    /**
     * Filled in by ViewUtils.inject in onCreate, which also binds the click method below.
     */
    @ViewInject(R.id.c_changecodec)
    Button btnCodec;

    /**
     * Flips bHardCodec and makes the button visible. The new choice is read the next time
     * startRecord builds a recorder.
     */
    @OnClick(R.id.c_changecodec)
    public void click(View view) {
        btnCodec.setVisibility(View.VISIBLE);
        if (bHardCodec) {
            btnCodec.setText("点击切换到硬编码");
        } else {
            btnCodec.setText("点击切换到软编码");
        }

        bHardCodec = !bHardCodec;
    }

    /**
     * On start-OK it enables the stop button and locks camera switching. On stop-OK, also sent
     * after a recorder error, it returns to preview, restores the start label and unlocks switching.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MyHandler is created during activity construction, so these view updates run on the
            // main thread.
            switch (msg.what) {
                case RECORD_START_OK_MSG: {
                    cameraState = CAMERA_STATE_RECORDING;
                    c_recode.setClickable(true);
                    cChangeCamera.setClickable(false);
                    c_recode.setText("停止录像");
                }
                    break;
                case RECORD_STOP_OK_MSG: {
                    cameraState = CAMERA_STATE_PREVIEW;
                    c_recode.setText("开始录像");
                    c_recode.setClickable(true);
                    cChangeCamera.setClickable(true);
                }
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
