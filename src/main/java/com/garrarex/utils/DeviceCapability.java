package com.garrarex.utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.webkit.JavascriptInterface;

import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.CameraConfig;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.lidroid.xutils.DbUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @see 提供给网页（window.DevCapability）的本机能力：用户名、摄像头数量、摄像头配置的读写
 */
public class DeviceCapability {

	private Context context;

	public DeviceCapability(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public String getUserName() {
		return MyPreference.getInstance(context).getUserName();
	}

	@JavascriptInterface
	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	/**
	 * @return [{"id":1,"indexcode":"..","ismain":"true","ispublic":"false","name":".."}]
	 */
	@JavascriptInterface
	public String getCamerasConfig() {
		JSONArray array = new JSONArray();
		try {
			for (CameraConfig config : GlobalInfo.GetCamerasConfig(context)) {
				JSONObject obj = new JSONObject();
				obj.put("id", config.getId());
				obj.put("indexcode", config.getIndexcode());
				obj.put("ismain", config.getIsmain());
				obj.put("ispublic", config.getIspublic());
				obj.put("name", config.getName());
				array.put(obj);
			}
		} catch (Exception e) {
			LOGGER.e("DeviceCapability", "getCamerasConfig error " + e.toString());
		}
		return array.toString();
	}

	/**
	 * 用网页给出的配置替换本机保存的摄像头配置
	 */
	@JavascriptInterface
	public void saveCamerasConfig(String json) {
		try {
			JSONArray array = new JSONArray(json);
			DbUtils db = DbUtils.create(context);
			db.deleteAll(CameraConfig.class);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CameraConfig config = new CameraConfig();
				config.setId(obj.getInt("id"));
				config.setIndexcode(obj.getString("indexcode"));
				config.setIsmain(obj.getString("ismain"));
				config.setIspublic(obj.getString("ispublic"));
				config.setName(obj.getString("name"));
				db.save(config);
			}
			// 按新的配置重新共享摄像头
			context.startService(new Intent(context, StartService.class));
		} catch (Exception e) {
			LOGGER.e("DeviceCapability", "saveCamerasConfig error " + e.toString());
		}
	}
}
