/*
 * Callback contract for HTTP requests, with hooks for success, failure, raw response and error.
 */
package com.gm.xmj.mi;

public interface IHttpRequestCallback {
	
	public void onSuccess(String result);
	
	public void onFail(String result);
	
	/**
	 *  接口返回的值
	 *
	 * @param result
	 */
	public void onResponse(String result);
	
	public void onError(String result);
}
