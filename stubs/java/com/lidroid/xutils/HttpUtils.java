// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: runs the request on its own thread with HttpURLConnection and calls back on the UI thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * This stub returns nothing and never calls onLoading, unlike xUtils 2, whose send returns an
	 * HttpHandler and reports progress.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		final Handler ui = new Handler(Looper.getMainLooper());
		ui.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					try {
						int code = conn.getResponseCode();
						if (code < 200 || code >= 300) {
							final String msg = code + " " + conn.getResponseMessage();
							ui.post(new Runnable() {
								@Override
								public void run() {
									callBack.onFailure(new HttpException(msg), msg);
								}
							});
							return;
						}
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) > 0)
							body.write(buf, 0, n);
						in.close();
						final ResponseInfo<String> info = new ResponseInfo<String>(body.toString("UTF-8"));
						ui.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(info);
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (final Exception e) {
					ui.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.toString());
						}
					});
				}
			}
		}).start();
	}
}
