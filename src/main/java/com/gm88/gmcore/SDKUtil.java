package com.gm88.gmcore;

import com.gm88.gmutils.SDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {

	private static final String TAG = SDKUtil.class.getName();

	public static SDKPayInfoBean buildSDKPayInfoBean(Map<String, String> payInfo) {
		return new SDKPayInfoBean(new HashMap<String, String>(payInfo));
	}

	/**
	 * The same keys as the map form, as one JSON object; a string that is not JSON gives a bean
	 * with no values.
	 */
	public static SDKPayInfoBean buildSDKPayInfoBean(String payInfo) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(payInfo);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
		} catch (JSONException e) {
			SDKLog.e(TAG, "pay info is not json: " + payInfo, e);
		}
		return new SDKPayInfoBean(map);
	}
}
