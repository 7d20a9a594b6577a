package com.gm88.gmutils;

import android.content.Context;
import android.content.res.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class UCommUtil {

	private static final String TAG = UCommUtil.class.getName();

	/**
	 * Logs each key and value of the request parameters.
	 */
	public static void testMapInfo(Map<String, String> params) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			SDKLog.d(TAG, entry.getKey() + " = " + entry.getValue());
		}
	}

	/**
	 * For example "http://a/b" with {x=1, y=2} gives "http://a/b?x=1&y=2".
	 */
	public static String buildUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		String sep = "?";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
			sep = "&";
		}
		return sb.toString();
	}

	/**
	 * The id of the resource of this name and type ("layout", "drawable", "id", "style"), 0 when
	 * there is none.
	 */
	public static int readResources(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static boolean getIsLandScape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Reads the stream to its end as UTF-8 text, then closes it.
	 */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
