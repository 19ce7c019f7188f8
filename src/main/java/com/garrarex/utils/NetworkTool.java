/*
 * Fetches a URL with a plain GET over HttpURLConnection and returns the body as UTF-8 text. It
 * returns null on a non-200 status or on any exception, which is logged. readAll is
 * package-visible so other utilities in the package can reuse it to drain a response stream.
 */
package com.garrarex.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @see 网络工具
 */
public class NetworkTool {

	/**
	 * GET 请求，返回内容；失败返回 null
	 */
	public static String getContent(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, other 2xx codes included, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			LOGGER.e("NetworkTool", "get " + url + " error " + e.toString());
			return null;
		} finally {
			// The connection is disconnected on every path, including the early null return.
			if (conn != null)
				conn.disconnect();
		}
	}

	static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		in.close();
		// The whole body is buffered in memory and decoded as UTF-8 in one step, so a multi-byte
		// character split across reads stays whole.
		return out.toString("UTF-8");
	}
}
