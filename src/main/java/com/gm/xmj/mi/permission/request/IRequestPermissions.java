package com.gm.xmj.mi.permission.request;

import android.app.Activity;

public interface IRequestPermissions {

	/**
	 * True when every permission is granted already; otherwise the missing ones are asked for with
	 * requestCode, the answer comes to the activity's onRequestPermissionsResult, and this gives
	 * false.
	 */
	boolean requestPermissions(Activity activity, String[] permissions, int requestCode);
}
