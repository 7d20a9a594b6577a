/*
 * Turns the parameters into a UTF-8 url-encoded form, posts it with ten-second connect and read
 * timeouts, and reads the whole response as text. Each postAsync call starts a new thread, so the
 * listener never runs on the main thread and must post any UI work itself.
 */
package com.gm88.gmutils.http;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form on a worker thread and hands the response body, or the failure text
 * 网络请求数据失败, to the listener on that thread.
 */
public class HttpInvoker {

	private static final String TAG = HttpInvoker.class.getName();

	public interface OnResponsetListener {
		void OnResponse(String result);
	}

	public void postAsync(final String url, final Map<String, String> params, final OnResponsetListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.OnResponse(post(url, params));
			}
		}).start();
	}

	private String post(String url, Map<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined with "&" in the map's iteration order; an empty map sends an empty
			// body.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append("&");
				}
				// Both keys and values are encoded: {a="1 2"} gives a=1+2. A null value makes
				// encode throw, which ends in the failure text.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// readString also closes the response stream before disconnect is called.
			String body = UCommUtil.readString(conn.getInputStream());
			conn.disconnect();
			return body;
		} catch (Exception e) {
			SDKLog.e(TAG, "post error: " + url, e);
			// Any failure is answered with this text instead of an exception, including a bad URL,
			// a timeout, or an error status that makes getInputStream throw.
			return "网络请求数据失败";
		}
	}
}
