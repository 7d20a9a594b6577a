/*
 * Runs the platform login on SDKCentral's current activity and keeps the result in a single shared
 * instance. On success it stores an SDKUserInfo, asks GmHttpManager for the game URL with the
 * token, and passes that URL to the game's listener as code 200. Any other login code is only
 * logged, so the game gets no callback.
 */
package com.gm88.thirdskeleton;

import com.gm.xmj.mi.GmHttpManager;
import com.gm.xmj.mi.HttpRequestCallback;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmutils.SDKLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Logs in through the platform, keeps the player, and sends the game URL for that login to the
 * game as code 200.
 */
public class SDKUser {
	private static final String TAG = SDKUser.class.toString();

	private static SDKUser mInstance;

	/**
	 * This field stays null until a login succeeds, and nothing here sets it back to null.
	 */
	private SDKUserInfo mUserInfo;

	private SDKUser() {
	}

	public static SDKUser getInstance() {
		if (mInstance == null) {
			mInstance = new SDKUser();
		}
		return mInstance;
	}

	public void login() {
		MiCommplatform.getInstance().miLogin(SDKCentral.getActivity(), new OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code, MiAccountInfo account) {
				if (code != MiCommplatform.LOGIN_SUCCESS) {
					SDKLog.w(TAG, "login failed, code:" + code);
					return;
				}
				// The uid becomes the account, and the session id fills both the session id and
				// the token.
				mUserInfo = new SDKUserInfo(account.getUid(), account.getSessionId(), account.getSessionId());
				// The callback overrides only onSuccess, so the game is told only when the URL
				// request succeeds.
				GmHttpManager.doGetGameURL(mUserInfo.getToken(), new HttpRequestCallback() {
					@Override
					public void onSuccess(String url) {
						SDKCentral.makeCallBack(200, url);
					}
				});
			}
		});
	}

	public boolean isLogin() {
		return mUserInfo != null;
	}

	public SDKUserInfo getUserInfo() {
		return mUserInfo;
	}
}
