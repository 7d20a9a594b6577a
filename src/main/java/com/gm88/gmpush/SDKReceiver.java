package com.gm88.gmpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the alarm that SDKNativeNotificationDroadcast arms and hands the notification in its
 * "json" extra back to the service as NOTIFICATION_BACK.
 */
public class SDKReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SDKNotificationInfo info = new SDKNotificationInfo();
		try {
			info.JsonTothis(new JSONObject(intent.getStringExtra("json")));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		SDKNativeNotificationDroadcast.mHandler.sendMessage(SDKNativeNotificationDroadcast.mHandler
				.obtainMessage(SDKNativeNotificationDroadcast.NOTIFICATION_BACK, info));
	}
}
