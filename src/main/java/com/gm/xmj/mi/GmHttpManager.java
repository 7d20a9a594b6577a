/*
 * Posts a game.info request carrying a token to the URL from getCreatOrderApiUrl and,
 * asynchronously, reports the returned down_url or a failure through an HttpRequestCallback.
 */
package com.gm.xmj.mi;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.gm88.thirdskeleton.SDKCentral;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GmHttpManager {

	private static final String TAG = GmHttpManager.class.getName();
	
	/**
	 * 获取游戏下载地址
	 * @param token
	 */
	public static void doGetGameURL(String token, HttpRequestCallback callback){
		String token_url = SDKConfigManager.getInstance(SDKCentral.getActivity()).getCreatOrderApiUrl();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "game.info");
		params.put("sdkversion", "2.0.0");
		params.put("token", token);
		
		UCommUtil.testMapInfo(params);
		SDKLog.d(TAG, "url:"+ UCommUtil.buildUrl(token_url,params));
		HttpInvoker httpInvoker = new HttpInvoker();
		httpInvoker.postAsync(token_url, params, new HttpInvoker.OnResponsetListener() {
			@Override
			public void OnResponse(String result) {
				try {
					SDKLog.d(TAG, "doGetGameURL result："+result);
					// A result equal to this fixed failure text is reported through onFail without
					// being parsed as JSON.
					if(result.equals("网络请求数据失败")){
						callback.onFail("网络请求数据失败");
						return;
					}
					JSONObject jo = new JSONObject(result);
					// getBoolean and getString throw when a key is missing or has the wrong type,
					// and a null result throws on equals above; the catch turns each of these into
					// onFail with the same failure text.
					boolean status = jo.getBoolean("status");
					if(status){
						String down_url = jo.getString("down_url");
						callback.onSuccess(down_url);
					}
				} catch (Exception e) {
					SDKLog.e(TAG, "activite error...", e);
					callback.onFail("网络请求数据失败");
				}

			}
		});
	}
}
