package com.gm88.thirdskeleton;

import android.app.Activity;

/**
 * Holds the optional callback that the consent screen calls when the player agrees.
 */
public class UserAgreeManager {

	public interface AgreeCallback {
		void onAgreed(Activity activity);
	}

	private static AgreeCallback mAgreeCallback;

	public static AgreeCallback getAgreeCallback() {
		return mAgreeCallback;
	}

	public static void setAgreeCallback(AgreeCallback callback) {
		mAgreeCallback = callback;
	}
}
