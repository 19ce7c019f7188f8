package com.garrarex.tvlook.realvideo.pu;

import android.graphics.SurfaceTexture;

import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.utils.LOGGER;

import h264.com.H264Encoder;

/**
 * One shared camera of this device: registers with the relay and, while a viewer plays it,
 * sends its preview encoded by H264Encoder.
 */
public class Camera implements ICameraEventCB {

	private int index = 0;
	private String indexcode = "";
	private String owner = "";
	private String isPublic = "false";
	private String name = "";
	private String pwd = "";
	private StartService service = null;

	private KryoNetCommunication kryoNetCommunication = null;
	private android.hardware.Camera mCamera = null;
	private SurfaceTexture surfaceTexture = null;

	public Camera(int index, String indexcode, String owner, String isPublic, String name, String pwd, StartService service) {
		this.index = index;
		this.indexcode = indexcode;
		this.owner = owner;
		this.isPublic = isPublic;
		this.name = name;
		this.pwd = pwd;
		this.service = service;
	}

	public void Start() {
		kryoNetCommunication = new KryoNetCommunication(this, MyPreference.getInstance(service).getServerAddress(), 60600);
		kryoNetCommunication.Init(name, pwd, indexcode, isPublic, owner);
	}

	public void Stop() {
		releaseCamera();
		if(kryoNetCommunication != null) {
			kryoNetCommunication.Fini();
		}
	}

	private synchronized void releaseCamera() {
		if(mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if(surfaceTexture != null) {
			surfaceTexture.release();
			surfaceTexture = null;
		}
	}

	@Override
	public void OnReceiveRegisterOK() {
		LOGGER.d("Camera", "register ok " + indexcode);
	}

	@Override
	public synchronized void OnReceivePlayRequest(int ssrc, String cameraIndexCode) {
		LOGGER.d("Camera", "play request " + cameraIndexCode + " ssrc=" + ssrc);
		releaseCamera();
		try {
			// 配置编号从1开始，转为摄像头索引
			int cameraIndex = index - 1;
			if(cameraIndex < 0) {
				cameraIndex = 0;
			}
			mCamera = android.hardware.Camera.open(cameraIndex);
			android.hardware.Camera.Parameters parameters = mCamera.getParameters();
			parameters.setPreviewSize(320, 240);
			mCamera.setParameters(parameters);
			mCamera.setPreviewCallback(new H264Encoder(320, 240, ssrc, kryoNetCommunication, 1));
			surfaceTexture = new SurfaceTexture(0);
			mCamera.setPreviewTexture(surfaceTexture);
			mCamera.startPreview();
		} catch(Exception e) {
			LOGGER.e("Camera", "open camera error " + e.toString());
			releaseCamera();
		}
	}

	@Override
	public void OnReceiveStopRequest(int ssrc) {
		LOGGER.d("Camera", "stop request ssrc=" + ssrc);
		releaseCamera();
	}

	@Override
	public void OnReceiveHbOK() {
	}

	@Override
	public void OnReceiveError(int nErrType, String errInfo) {
		LOGGER.e("Camera", "error " + nErrType + " " + errInfo);
	}
}
