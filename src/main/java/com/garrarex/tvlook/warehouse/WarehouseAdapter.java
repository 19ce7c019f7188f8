package com.garrarex.tvlook.warehouse;

import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.MenuContentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 视频广场：分类为menu，分类下的视频为内容
 */
public class WarehouseAdapter implements MenuContentAdapter {

	@Override
	public void getMenuList(final MenuContentActivity activity) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
			"http://tvlook.example/warehouse/getcategory_wp.php",
			new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						List<String> menuList = new ArrayList<String>();
						JSONArray array = new JSONArray(responseInfo.result);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							menuList.add(obj.getString("id") + "|" + obj.getString("name"));
						}
						activity.RefreshMenu(menuList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("WarehouseAdapter", "load category error " + msg);
				}
			});
	}

	@Override
	public void getContentWithMenu(String menuTag, final MenuContentActivity activity) {
		String category = menuTag.substring(0, menuTag.indexOf("|"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
			"http://tvlook.example/warehouse/videofun_wp.php?cmd=getbycategory&category=" + category,
			new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						List<String> contentList = new ArrayList<String>();
						JSONArray array = new JSONObject(responseInfo.result).getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject vod = array.getJSONObject(i);
							contentList.add(vod.getString("name") + "|" + vod.getString("picurl") + "|" + vod.getString("id"));
						}
						activity.RefreshContent(contentList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("WarehouseAdapter", "load videos error " + msg);
				}
			});
	}

	@Override
	public void ClickContent(String tag, MenuContentActivity activity) {
		Intent intent = new Intent(activity, VideoInfoActivity.class);
		intent.putExtra("id", Integer.valueOf(tag));
		activity.startActivity(intent);
	}

	@Override
	public String getFunBtnTxt() {
		return "录制视频";
	}

	@Override
	public void ClickFunBtn(String tag, MenuContentActivity activity) {
		activity.startActivity(new Intent(activity, VideoRecordActivity.class));
	}
}
