/*
 * Loads an image from an http or https address or from a local file on a new thread for each call,
 * then sets it on an ImageView. The setting step goes through a Handler bound to the main looper,
 * so the view is only touched on the UI thread. display starts the worker and load does the
 * blocking fetch and decode. A null result, from a failed decode or a logged exception, leaves the
 * view as it was.
 */
package com.garrarex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @see 图片载入：在线程中读取 http:// 地址或本地文件，读完在 UI 线程显示
 */
public class ImageViewLoader {

	/**
	 * Bound to the main looper in the constructor, so every Runnable posted here runs on the UI
	 * thread.
	 */
	private Handler handler;

	public ImageViewLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void display(final ImageView view, final String url) {
		new Thread(new Runnable() {
			public void run() {
				// Runs on the worker thread, so the network or disk read never blocks the UI.
				final Bitmap bitmap = load(url);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap load(String url) {
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try {
					InputStream in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} finally {
					// Placed in finally so the connection is let go even when reading or decoding
					// throws.
					conn.disconnect();
				}
			}
			if (url.startsWith("file://"))
				url = url.substring("file://".length());
			return BitmapFactory.decodeFile(url);
		} catch (Exception e) {
			LOGGER.e("ImageViewLoader", "load " + url + " error " + e.toString());
			return null;
		}
	}
}
