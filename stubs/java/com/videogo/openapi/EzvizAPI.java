// Stand-in for the EzvizAPI SDK (com.videogo), which no registry serves: reads the video square's channels and videos from the media server as JSON.
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetSquareVideoInfoList;
import com.videogo.openapi.bean.resp.SquareColumnInfo;
import com.videogo.openapi.bean.resp.SquareVideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking calls; run them off the UI thread.
 */
public class EzvizAPI {
	private static final String SQUARE_URL = "http://media.example/square/";
	private static EzvizAPI instance;

	public static synchronized EzvizAPI getInstance() {
		if (instance == null)
			instance = new EzvizAPI();
		return instance;
	}

	public List<SquareColumnInfo> getSquareColumn() throws BaseException {
		List<SquareColumnInfo> list = new ArrayList<SquareColumnInfo>();
		try {
			JSONArray array = new JSONArray(get(SQUARE_URL + "columns"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SquareColumnInfo col = new SquareColumnInfo();
				col.setChannelCode(o.getString("channelCode"));
				col.setChannelName(o.getString("channelName"));
				list.add(col);
			}
		} catch (JSONException e) {
			throw new BaseException("bad column list", e);
		}
		return list;
	}

	public List<SquareVideoInfo> getSquareVideoList(GetSquareVideoInfoList req) throws BaseException {
		List<SquareVideoInfo> list = new ArrayList<SquareVideoInfo>();
		try {
			JSONArray array = new JSONArray(get(SQUARE_URL + "videos?channel=" + req.getChannel()
					+ "&pageStart=" + req.getPageStart() + "&pageSize=" + req.getPageSize()));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				SquareVideoInfo video = new SquareVideoInfo();
				video.setTitle(o.getString("title"));
				video.setCoverUrl(o.getString("coverUrl"));
				video.setPlayUrl(o.getString("playUrl"));
				list.add(video);
			}
		} catch (JSONException e) {
			throw new BaseException("bad video list", e);
		}
		return list;
	}

	private static String get(String url) throws BaseException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new BaseException(url + ": " + conn.getResponseCode(), null);
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					body.write(buf, 0, n);
				in.close();
				return body.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new BaseException(url, e);
		}
	}
}
