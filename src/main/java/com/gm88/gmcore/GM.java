/*
 * Static calls that the game makes into the SDK. Each call takes the shared instance again, so the
 * game never keeps an SDK object itself. The lifecycle methods are meant to be called from the
 * matching callbacks of the game's activity.
 */
package com.gm88.gmcore;

import android.app.Activity;
import android.content.Intent;

import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;

import java.util.Map;

/**
 * The game's entry to the SDK; each call is handed on to SDKCentral, login to SDKUser.
 */
public class GM {

	public static void setListener(GmListener listener) {
		SDKCentral.getInstance().setListener(listener);
	}

	public static void init(Activity activity) {
		SDKCentral.getInstance().init(activity);
	}

	/**
	 * SDKUser.login opens the platform login on SDKCentral.getActivity(), so SDKCentral must
	 * already hold an activity when this runs.
	 */
	public static void login() {
		SDKUser.getInstance().login();
	}

	public static void pay(Map<String, String> payInfo) {
		SDKCentral.getInstance().pay(payInfo);
	}

	public static void onPause() {
		SDKCentral.getInstance().onPause();
	}

	public static void onResume() {
		SDKCentral.getInstance().onResume();
	}

	public static void onStop() {
		SDKCentral.getInstance().onStop();
	}

	public static void onRestart() {
		SDKCentral.getInstance().onRestart();
	}

	public static void onNewIntent(Intent intent) {
		SDKCentral.getInstance().onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKCentral.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
