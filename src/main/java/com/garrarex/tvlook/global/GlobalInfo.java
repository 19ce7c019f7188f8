package com.garrarex.tvlook.global;

import android.content.Context;

import com.garrarex.tvlook.phoneunit.PhoneUnit;
import com.garrarex.tvlook.user.UserInfo;
import com.garrarex.utils.LOGGER;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import net.iwebrtc.audioprocess.sdk.AudioProcess;

/**
 * @see 全局信息
 */
public class GlobalInfo {

	/** 通话时的回声消除，通话中才有 */
	public static AudioProcess mAudioProcess = null;

	private static UserInfo userInfo = new UserInfo();
	private static PhoneUnit phu = new PhoneUnit();
	private static volatile boolean bCalling = false;

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static PhoneUnit getPhu() {
		return phu;
	}

	public static boolean isbCalling() {
		return bCalling;
	}

	public static void setbCalling(boolean calling) {
		bCalling = calling;
	}

	/**
	 * 本机保存的摄像头配置，没有时返回空列表
	 */
	public static List<CameraConfig> GetCamerasConfig(Context context) {
		List<CameraConfig> list = null;
		try {
			list = DbUtils.create(context).findAll(CameraConfig.class);
		} catch (DbException e) {
			LOGGER.e("GlobalInfo", "GetCamerasConfig error " + e.toString());
		}
		if (list == null)
			list = new ArrayList<CameraConfig>();
		return list;
	}
}
