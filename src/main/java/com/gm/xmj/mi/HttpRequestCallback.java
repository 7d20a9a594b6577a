/*
 * Default IHttpRequestCallback: onResponse forwards to onSuccess, onFail logs non-null messages,
 * and the other hooks do nothing, so subclasses override only what they need.
 */
package com.gm.xmj.mi;

import android.util.Log;

public class HttpRequestCallback implements IHttpRequestCallback {

	private static final String TAG = HttpRequestCallback.class.getName();
	@Override
	public void onSuccess(String result) {
		
	}

	@Override
	public void onFail(String result) {
		if(result == null){
			return;
		}
		Log.d(TAG, "[onFail...]"+result);
	}

	@Override
	public void onResponse(String result) {
		onSuccess(result);
	}

	@Override
	public void onError(String result) {
		
	}

}
