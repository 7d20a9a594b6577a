package com.gm88.gmcore;

import android.content.Context;

import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's settings, read once from the asset gm_config.json. Section "gameinfo" holds AppId,
 * AppKey, appSplash, channelId, thirdSdkId and apiUrl, the GM API that takes every action.
 */
public class SDKConfigManager {

	private static final String TAG = SDKConfigManager.class.getName();

	private static final String CONFIG_FILE = "gm_config.json";

	private static final String MILI_SDK_VERSION_NAME = "2.0.0";

	private static SDKConfigManager mInstance;

	private JSONObject mConfig;

	private SDKConfigManager(Context context) {
		try {
			mConfig = new JSONObject(UCommUtil.readString(context.getAssets().open(CONFIG_FILE)));
		} catch (Exception e) {
			SDKLog.e(TAG, "read " + CONFIG_FILE + " error", e);
			mConfig = new JSONObject();
		}
	}

	/**
	 * The file is read on the first call; later calls may pass any context, or null.
	 */
	public static synchronized SDKConfigManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SDKConfigManager(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * "" when the section or key is missing.
	 */
	public String getValue(String section, String key) {
		JSONObject obj = mConfig.optJSONObject(section);
		return obj == null ? "" : obj.optString(key);
	}

	public String getAppId() {
		return getValue("gameinfo", "AppId");
	}

	public String getAppKey() {
		return getValue("gameinfo", "AppKey");
	}

	public String getChannelId() {
		return getValue("gameinfo", "channelId");
	}

	public String getThirdSdkId() {
		return getValue("gameinfo", "thirdSdkId");
	}

	public String getCreatOrderApiUrl() {
		return getValue("gameinfo", "apiUrl");
	}

	public String getMiliSdkVersionName() {
		return MILI_SDK_VERSION_NAME;
	}

	/**
	 * The class names of the "models" array, each with a static init(Context); null when the
	 * config has none.
	 */
	public List<String> readMiliModels() {
		JSONArray models = mConfig.optJSONArray("models");
		if (models == null) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < models.length(); i++) {
			names.add(models.optString(i));
		}
		return names;
	}
}
