/*
 * Singleton front end the game calls: it holds the game's GmListener, the current Activity and the
 * Application, and hands start-up to SDKInit and payment to SDKPay. The expected order is
 * initApplication from the Application, then setListener, then init from the main Activity; init
 * refuses to run without a listener. Results return to the game through makeCallBack, which
 * SDKInit and SDKPay call with integer codes wrapped in a Message. Most lifecycle hooks only log;
 * onDestroy and onBackPressed reach MiCommplatform.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;

import com.gm88.gmcore.GmListener;
import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKUserInfo;
import com.gm88.gmcore.SDKUtil;
import com.gm88.gmcore.core.ISDKCentral;
import com.gm88.gmutils.SDKLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;

import java.util.Map;

public class SDKCentral implements ISDKCentral {
	private static final String TAG = SDKCentral.class.toString();

	/**
	 * Created lazily on the first getInstance call; the static helpers all go through this one
	 * instance.
	 */
	private static SDKCentral mInstance;

	private GmListener mListener;
	private Activity mActivity;
	/**
	 * Static, so getApplication works without the instance; it stays null until initApplication
	 * runs.
	 */
	private static Application mApplication;

	private SDKCentral() {
	}

	public static SDKCentral getInstance() {
		if (mInstance == null) {
			mInstance = new SDKCentral();
		}
		return mInstance;
	}

	/**
	 * 获取Activity对象
	 */
	public static Activity getActivity() {

		// Null until setActivity or init has stored an Activity; SDKInit.init, SDKPay and quit all
		// read it here.
		return getInstance().mActivity;
	}

	/**
	 * 设置回调,return登录,注销,退出等状态码
	 */
	public void setListener(GmListener listener) {
		// A null listener is logged and ignored, so any earlier listener stays in place.
		if (listener == null) {
			SDKLog.d(TAG, "回调不能为空，请设置listener");
			return;
		}
		this.mListener = listener;
	}

	/**
	 * 游戏的入口Activity必须调用,最好是mainActivity的OnCreate().
	 */
	@Override
	public void setActivity(Activity activity) {
		if (activity == null) {
			SDKLog.d(TAG, "[setActivity]  activity is null");
			return;
		}
		this.mActivity = activity;
	}

	/***
	 * 初始化配置
	 *
	 * @param application
	 */
	public void initApplication(Application application) {
		SDKLog.d(TAG, "init Application ... ");
		mApplication = application;
		SDKInit.initApplication(application);
	}

	public static Application getApplication() {
		return mApplication;
	}

	protected GmListener getListener() {
		return this.mListener;
	}

	/**
	 * init
	 */
	@Override
	public void init(Activity activity) {
		// Without a listener, init stops here, so neither INIT_SUCCESS (100) nor the failure code
		// 101 can reach the game.
		if (!hasSetListener()) {
			return;
		}
		SDKLog.d(TAG, "start to init MiliSdk. versionName："
				+ SDKConfigManager.getInstance(activity).getMiliSdkVersionName());

		SDKLog.d(TAG, "init ... ");
		// Must be stored before SDKInit.init, which reads the Activity back through getActivity; a
		// null argument makes SDKInit report code 101.
		this.mActivity = activity;
		SDKInit.init();
	}

	private boolean hasSetListener() {
		if (mListener == null) {
			SDKLog.w(TAG, "did not set the listener. init failed");
			return false;
		}
		return true;
	}

	/**
	 * 支付
	 */
	@Override
	public void pay(Map<String, String> payInfo) {
		SDKLog.d(TAG, "pay with map params...");
		SDKPay.getInstance().pay(SDKUtil.buildSDKPayInfoBean(payInfo));
	}

	@Override
	public void pay(String payInfo) {
		SDKLog.d(TAG, "pay with json params...");
		SDKPay.getInstance().pay(SDKUtil.buildSDKPayInfoBean(payInfo));
	}

	public void onStart() {
		SDKLog.d(TAG, "onStart");
	}

	public void onResume() {
		SDKLog.d(TAG, "onResume");
	}

	public void onRestart() {
		SDKLog.d(TAG, "onRestart");
	}

	public void onAttachedToWindow() {
		SDKLog.d(TAG, "onAttachedToWindow");
	}

	public void onPause() {
		SDKLog.d(TAG, "onPause");
	}

	public void onStop() {
		SDKLog.d(TAG, "onStop");
	}

	public void onDestroy() {
		SDKLog.d(TAG, "onDestroy");
		MiCommplatform.getInstance().onMainActivityDestory();
	}

	public void onNewIntent(Intent intent) {
		SDKLog.d(TAG, "onNewIntent");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKLog.d(TAG, "onActivityResult");
	}

	public void onBackPressed() {
		SDKLog.d(TAG, "onBackPressed");

		// A back press always enters the MiCommplatform exit flow instead of letting the Activity
		// finish.
		quit();
	}

	public void quit() {
		MiCommplatform.getInstance().miAppExit(getActivity(),
				new OnExitListner() {
					@Override
					public void onExit(int code) {
						// Only exit code 10001 kills the process; any other code leaves the app
						// running.
						if (code == 10001) {
							/* 执行退出操作 */
							android.os.Process.killProcess(android.os.Process
									.myPid());
						}
					}
				});
	}

	/**
	 * 获取AppID
	 */
	public String getAppId() {
		return SDKConfigManager.getInstance(getActivity()).getAppId();
	}

	/**
	 * 获取AppKey
	 */
	public String getAppKey() {
		return SDKConfigManager.getInstance(getActivity()).getAppKey();
	}

	/**
	 * 获取渠道Id
	 */
	public String getChannelId() {
		return SDKConfigManager.getInstance(getActivity()).getChannelId();
	}

	/**
	 * 获取用户ID
	 */
	public String getUserId() {
		// Returns an empty string, not null, when no user is logged in or no user info is held.
		if (!SDKUser.getInstance().isLogin()) {
			SDKLog.w(TAG, "user is not on login success status");
			return "";
		}
		SDKUserInfo info = SDKUser.getInstance().getUserInfo();
		if (null == info) {
			SDKLog.w(TAG, "userInfo is null");
			return "";
		}

		return info.getAccount();
	}

	/**
	 * 回调
	 */
	protected static void makeCallBack(int what, Object obj) {
		// With no listener the result is logged and dropped; for example, a 401 from SDKPay before
		// setListener ran reaches no one.
		if (getInstance().getListener() == null) {
			SDKLog.w(TAG, "game did not set the listener...");
			return;
		}
		// what carries the status code (100 or 101 from init, 400, 401 or 402 from payment) and
		// obj carries the message string.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;

		getInstance().getListener().onCallBack(msg);
	}

	@Override
	public void attachBaseContext(Context context) {

	}

	@Override
	public String getChannel(Activity activity) {
		return null;
	}

	@Override
	public void initGM(Context context) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public boolean requestPermissions(Activity activity) {
		return false;
	}

	@Override
	public void setShareBitmap(Bitmap bitmap) {

	}

	@Override
	public void submitRoleInfo(String roleInfo) {

	}

	@Override
	public void submitRoleInfo(Map<String, String> roleInfo) {

	}
}
