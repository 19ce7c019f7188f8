/*
 * On a new thread, POSTs a thumbnail file and then a video file to an upload endpoint, each as a
 * raw octet-stream body. Each reply is JSON, and its url field holds the stored address. The video
 * request carries the display name and the thumbnail's address as encoded query parameters, so the
 * thumbnail must finish first. When both succeed, the callback runs on the main looper with both
 * local paths and both addresses. Any exception ends the sequence, so the callback never runs.
 */
package com.garrarex.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * @see 上传录像：先传缩略图，再传视频，服务器把视频列入该用户的云视频列表，
 *      完成后在 UI 线程调用 AfterUpload。上传失败只记日志。
 */
public class VodUploadTask {

	private static final String UPLOAD_URL = "http://appserver.example/upload.php";

	public interface AfterUpload {
		void DoAfterUpload(String name, String vodpath, String imgpath, String vodurl, String imgurl);
	}

	public static void upload(final String user, final String name, final String imgPath,
			final String vodPath, final AfterUpload after) {
		// Created on the calling thread but bound to the main looper, so the callback is posted to
		// the UI thread wherever upload is called from.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					File img = new File(imgPath);
					File vod = new File(vodPath);
					final String imgurl = post(UPLOAD_URL + "?u=" + user + "&kind=img&file="
							+ img.getName(), img);
					// imgurl comes from the first post and is encoded here, so the server can link
					// the video to its thumbnail.
					final String vodurl = post(UPLOAD_URL + "?u=" + user + "&kind=vod&file="
							+ vod.getName() + "&name=" + URLEncoder.encode(name, "UTF-8")
							+ "&img=" + URLEncoder.encode(imgurl, "UTF-8"), vod);
					handler.post(new Runnable() {
						public void run() {
							after.DoAfterUpload(name, vodPath, imgPath, vodurl, imgurl);
						}
					});
				} catch (Exception e) {
					LOGGER.e("VodUploadTask", "upload " + vodPath + " error " + e.toString());
				}
			}
		}).start();
	}

	// POST 文件内容，返回服务器给出的地址
	private static String post(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Streams the body with a Content-Length equal to the file size instead of buffering
			// it in memory. This has to be set before getOutputStream.
			conn.setFixedLengthStreamingMode(file.length());
			OutputStream out = conn.getOutputStream();
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			in.close();
			out.close();
			// Asking for the input stream after the body is written completes the request. readAll
			// then drains the reply and decodes it as UTF-8.
			JSONObject obj = new JSONObject(NetworkTool.readAll(conn.getInputStream()));
			// A ret other than ok (in any case) becomes an exception that reaches the catch in
			// upload. A reply without ret or url throws JSONException the same way.
			if (!"ok".equalsIgnoreCase(obj.getString("ret")))
				throw new Exception("server says " + obj.toString());
			return obj.getString("url");
		} finally {
			// Placed in finally so the connection is released on success, on a server error and on
			// an I/O failure alike.
			conn.disconnect();
		}
	}
}
