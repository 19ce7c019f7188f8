/*
 * A Runnable that fetches a receiver's messages as JSON from url, turns each element of the "data"
 * array into a MessageInfoBean, and posts the list to handler. Both url and handler must be set
 * before the thread starts, because run reads them directly.
 */
package com.garrarex.tvlook.warehouse;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrarex.utils.NetworkTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @see 获取消息的网络线程
 */
class LoadMessageThread implements Runnable {
	public String url = "";
	public Handler handler;

	@Override
	public void run() {
		try {
			List<MessageInfoBean> list = new ArrayList<MessageInfoBean>();

			String json = NetworkTool.getContent(url);
			JSONObject obj = new JSONObject(json);
			// A reply without "data" still yields what 1 with an empty list.
			if (obj.has("data")) {
				JSONArray array = obj.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject element = array.getJSONObject(i);
					MessageInfoBean msg = new MessageInfoBean();

					// Numeric fields arrive as strings and are parsed here. One non-numeric value
					// throws, and the whole load fails instead of skipping that element.
					msg.setVideoId(Integer.parseInt(element
							.getString("video_id")));
					msg.setMsg(element.getString("message"));
					msg.setAddtime(element.getString("add_time"));
					msg.setSender(element.getString("sender"));
					msg.setbRead(Integer.parseInt(element.getString("bread")));
					msg.setId(Integer.parseInt(element.getString("id")));

					list.add(msg);
				}
			}

			// 把消息返回去。
			Message msg = new Message();
			// what 1 carries the list and what 0 signals any exception.
			// MessageCenterActivity.MyHandler relies on exactly these two values.
			msg.what = 1;
			msg.obj = list;
			handler.sendMessage(msg);

		} catch (Exception e) {
			Log.e("tvlook", "load message error", e);
			handler.sendEmptyMessage(0);
		}
	}

}
