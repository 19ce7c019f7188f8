package com.garrarex.tvlook.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garrarex.tvlook.global.CameraConfig;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.realvideo.pu.PuFactory;

/**
 * Keeps this device online for calls and shares its configured cameras through the relay.
 */
public class StartService extends Service {

	private PuFactory puFactory = null;

	/**
	 * 每次启动（含运行中再次启动，如登录后、保存摄像头配置后）都按当前保存的用户和摄像头配置重新上线
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (puFactory != null) {
			puFactory.StopService();
		}
		String user = MyPreference.getInstance(this).getUserName();
		String pwd = MyPreference.getInstance(this).getPassword();
		// 未登录时用游客账号
		if (user == null || "".equals(user) || "123456".equals(user)) {
			user = "123456";
			pwd = "123456";
		}
		GlobalInfo.getPhu().Init(user, pwd, this);

		puFactory = new PuFactory(this);
		puFactory.Init();
		for (CameraConfig config : GlobalInfo.GetCamerasConfig(this)) {
			puFactory.AddPu(config.getId(), config.getIndexcode(), user, config.getIspublic(), config.getName(), pwd);
		}
		puFactory.StartService();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (puFactory != null) {
			puFactory.StopService();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
