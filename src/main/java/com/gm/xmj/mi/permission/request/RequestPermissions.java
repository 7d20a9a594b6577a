/*
 * Asks Android only for the permissions an activity still lacks and reports whether nothing was
 * missing. One shared instance is created on the first getInstance call.
 */
package com.gm.xmj.mi.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissions implements IRequestPermissions {

	private static RequestPermissions mInstance;

	public static RequestPermissions getInstance() {
		if (mInstance == null) {
			mInstance = new RequestPermissions();
		}
		return mInstance;
	}

	@Override
	public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// An empty permissions array also leaves missing empty, so the result is true and no
		// request is made.
		if (missing.isEmpty()) {
			return true;
		}
		// The false result means the answer is still pending, not that anything was denied.
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		return false;
	}
}
