/*
 * Declares the SDK's central operations: activity and context setup, payment from a map or a JSON
 * string, channel lookup, the permission request and its result, a share image, and role info in
 * either form.
 */
package com.gm88.gmcore.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

public interface ISDKCentral {

	void setActivity(Activity activity);

	void init(Activity activity);

	void pay(Map<String, String> payInfo);

	void pay(String payInfo);

	void attachBaseContext(Context context);

	String getChannel(Activity activity);

	void initGM(Context context);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	boolean requestPermissions(Activity activity);

	void setShareBitmap(Bitmap bitmap);

	void submitRoleInfo(String roleInfo);

	void submitRoleInfo(Map<String, String> roleInfo);
}
