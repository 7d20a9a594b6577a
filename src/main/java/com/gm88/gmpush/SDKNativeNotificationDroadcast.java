/*
 * Schedules local notifications from JSON strings kept as a string set under "PushData" in the
 * "milisdkpush" preferences. Callers post messages to the static mHandler, which exists only after
 * onCreate has run. Adding an entry stores it and re-arms one alarm for the earliest stored time.
 * On NOTIFICATION_BACK, the alarm callback, the notification is shown and the entry removed; a
 * repeating entry is stored again with its next time, and the next earliest alarm is set. Stop
 * cancels the pending alarm, and cancel also erases the stored entries.
 */
package com.gm88.gmpush;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gm88.gmutils.UCommUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SDKNativeNotificationDroadcast extends Service{
	
	private final static String TAG = SDKNativeNotificationDroadcast.class.toString();
	
	public final static int	ADD_NOTIFICATION = 1;
	public final static int NOTIFICATION_BACK = 2;
	public final static int NOTIFICATION_STOP = 3;
	public final static int NOTIFICATION_CANCEL = 4;
	public final static int NOTIFICATION_START = 5;
	
	/**
	 * Holds the id of the entry most recently armed by setBroadcast.
	 */
	protected static String ACTION;
	/**
	 * Static so code outside the service can post messages to it; null until onCreate, and its
	 * messages are handled on the thread that created it.
	 */
	public static Handler mHandler = null;
	
	public AlarmManager mAlarmManager = null;
	/** 设备广播动作的一个特性，作为Alarm的触发事件 **/
	private PendingIntent sender = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// msg.obj must be an SDKNotificationInfo for ADD_NOTIFICATION and
					// NOTIFICATION_BACK; other what values are ignored.
					switch(msg.what){
						case ADD_NOTIFICATION:
							addNotificationInfo((SDKNotificationInfo)msg.obj);
							break;
						case NOTIFICATION_BACK:
							NotificationInfoBack((SDKNotificationInfo)msg.obj);
							break;
						case NOTIFICATION_STOP:
							stopBroadcast();
							break;
						case NOTIFICATION_CANCEL:
							cancelBroadcast();
							break;
						case NOTIFICATION_START:
							setEarliestBroadcast();
							break;
					}
				}
			};
	}
	
	protected void setBroadcast(SDKNotificationInfo info){
		Intent intent = new Intent(this.getBaseContext(),
				SDKReceiver.class);
		// The action carries the id, so PendingIntents for different ids stay distinct even with
		// request code 0. FLAG_UPDATE_CURRENT puts this json on an id's existing PendingIntent,
		// which a repeating entry re-arms with its next time.
		ACTION = String.valueOf(info.getId());
		intent.setAction(ACTION);
		intent.putExtra("json", info.toJson().toString());
		this.sender = PendingIntent.getBroadcast(this.getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		long mAlarmTime = info.getTime();
		// A time already past is armed for now, so an overdue entry fires at once instead of being
		// skipped; RTC_WAKEUP uses wall-clock milliseconds and wakes the device.
		if(mAlarmTime > System.currentTimeMillis()){
			alarmManager.set(AlarmManager.RTC_WAKEUP, mAlarmTime, this.sender);
		}else{
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), this.sender);
		}
	}
	
	private void stopBroadcast(){
		((AlarmManager) this.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
	}
	/**
	 * Unlike stopBroadcast, this also erases every stored entry, so a later NOTIFICATION_START
	 * finds nothing to arm.
	 */
	private void cancelBroadcast(){
		((AlarmManager) this.getSystemService(Context.ALARM_SERVICE)).cancel(sender);
		delAllPushData();
	}
	
	/**
	 * The current alarm is cancelled before re-arming, so only the earliest stored entry stays
	 * pending; an entry whose JSON equals a stored one adds nothing, because the store is a set.
	 */
	private void addNotificationInfo(SDKNotificationInfo info){
		setPushData(info);
		stopBroadcast();
		setEarliestBroadcast();
	}
	
	//闹钟回调
	private void NotificationInfoBack(SDKNotificationInfo info){
		// Removal matches the exact JSON string, so info must serialize as it did when stored; an
		// entry with time 1000 and interval 60000 is stored again with time 61000.
		pushNotification(info);
		//移除数据
		delPushData(info);
		if(0 != info.getIntervalTimer()){
			info.setTime(info.getTime() + info.getIntervalTimer());
			setPushData(info);
		}
		setEarliestBroadcast();
	}
	
	
	private void pushNotification(SDKNotificationInfo info) {
		// Tapping the notification opens the app's launch activity; notify uses the tag
		// "notification" and the entry's id, so a later notification with the same id replaces the
		// shown one.
		Intent intent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0, intent, 0);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getBaseContext());
		builder.setSmallIcon(UCommUtil.readResources(this.getBaseContext(), info.getIcon(), "drawable"));  
        builder.setContentIntent(pendingIntent);  
        builder.setAutoCancel(true); 
        builder.setLargeIcon(getIcon());
        builder.setContentTitle(info.getTitle()); 
        builder.setContentText(info.getContent()); 
        builder.setSubText(info.getSubContent());
		
        NotificationManager mNotificationManager = (NotificationManager) this.getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify("notification", info.getId(), builder.build());
	}
	
	/**
	 * Parses each stored string into an info and arms the one with the smallest time; when nothing
	 * is stored it only logs.
	 */
	private void setEarliestBroadcast() {
		Set<String> mSet = getPushData();
		if(mSet != null && mSet.size() != 0){
			SDKNotificationInfo mInfos[] = new SDKNotificationInfo[mSet.size()];
			int i = 0;
			for(String info : mSet){
				try {
					JSONObject jobj = new JSONObject(info);
					mInfos[i] = new SDKNotificationInfo();
					mInfos[i].JsonTothis(jobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i++;
			}
			setBroadcast(sortByTime(mInfos)[0]);
		}else{
			Log.d(TAG, "已经没有推送内容");
		}
	}
	
	/**
	 * Sorts a copy of the array by time, earliest first: each outer pass swaps the earliest of the
	 * rest into slot i. The caller reads only index 0. With one entry the loops do nothing.
	 */
	private SDKNotificationInfo[] sortByTime(SDKNotificationInfo[] infos){
		SDKNotificationInfo[] mInfos = new SDKNotificationInfo[infos.length];
		for(int j = 0 ; j < infos.length ; j++){
			mInfos[j] = infos[j];
		}
		for(int i = 0 ; i < mInfos.length - 1 ; i++){
			for(int j = i + 1 ; j < mInfos.length ; j++){
				if(mInfos[i].getTime() > mInfos[j].getTime()){
					SDKNotificationInfo temp = mInfos[i];
					mInfos[i] = mInfos[j];
					mInfos[j] = temp;
				}
			}
		}
		return mInfos;
	}
	/**
	 * Supplies the app icon as the large notification icon; the cast requires the icon drawable to
	 * be a BitmapDrawable.
	 */
	private Bitmap getIcon(){
		PackageManager pm = null;
		ApplicationInfo appInfo = null;
		try{  
			pm = this.getBaseContext().getApplicationContext().getPackageManager();  
            appInfo = pm.getApplicationInfo(this.getBaseContext().getPackageName(),0);
        }catch(PackageManager.NameNotFoundException e){
        	// own package is always installed
        }
		
        return ((BitmapDrawable) pm.getApplicationIcon(appInfo)).getBitmap();
	}
	
	@SuppressLint("NewApi")
	protected void setPushData(SDKNotificationInfo info){
		Set<String> mSet = getPushData();
		// copy, the set returned by SharedPreferences must not be modified
		if(mSet == null)
			mSet = new HashSet<String>();
		else
			mSet = new HashSet<String>(mSet);
		// The entry is kept as its JSON string, and commit writes synchronously before
		// setEarliestBroadcast reads the set back.
		mSet.add(info.toJson().toString());
		SharedPreferences.Editor editor = this.getBaseContext().getSharedPreferences("milisdkpush", Context.MODE_PRIVATE).edit();
		editor.putStringSet("PushData", mSet);
		editor.commit();
	}
	
	@SuppressLint("NewApi")
	protected Set<String> getPushData(){
		SharedPreferences sdk = this.getBaseContext().getSharedPreferences("milisdkpush", Context.MODE_PRIVATE);
		// Returns null when nothing was ever stored or after the preferences were cleared.
		return sdk.getStringSet("PushData", null);
	}
	
	@SuppressLint("NewApi")
	private void delPushData(SDKNotificationInfo info){
		Set<String> mSet = getPushData();
		if(mSet ==null){
			Log.d(TAG, "已经没有保存的数据了");
			return;
		}
		
		// copy, the set returned by SharedPreferences must not be modified
		mSet = new HashSet<String>(mSet);
		mSet.remove(info.toJson().toString());
		SharedPreferences sdk = this.getBaseContext().getSharedPreferences("milisdkpush", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sdk.edit();
		// Removing the last entry clears every key in "milisdkpush", so getPushData returns null
		// again.
		if(mSet.size() != 0)
			editor.putStringSet("PushData", mSet);
		else
			editor.clear();
		editor.commit();
	}
	
	/**
	 * Clears the whole "milisdkpush" file, not only the "PushData" key.
	 */
	private void delAllPushData(){
		SharedPreferences.Editor editor = this.getBaseContext().getSharedPreferences("milisdkpush", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
	
}
