/*
 * Checks the grant results of a permission request and sends the player to system settings on a
 * denial. One shared instance is created on the first getInstance call.
 */
package com.gm.xmj.mi.permission.requestresult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * When a permission is denied, opens this app's settings page so that the player can grant it.
 */
public class RequestPermissionsResultSetApp implements IRequestPermissionsResult {

	private static RequestPermissionsResultSetApp mInstance;

	public static RequestPermissionsResultSetApp getInstance() {
		if (mInstance == null) {
			mInstance = new RequestPermissionsResultSetApp();
		}
		return mInstance;
	}

	@Override
	public boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
		// The loop stops at the first denied entry. An empty grantResults array never enters it,
		// so the result is true.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				// The package: URI built from this app's package name opens this app's details
				// page in system settings.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);
				return false;
			}
		}
		return true;
	}
}
