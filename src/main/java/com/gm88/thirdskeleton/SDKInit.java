/*
 * Performs MiCommplatform start-up in two stages. initApplication registers the AppId and AppKey
 * from the gameinfo config section when the Application starts. init, reached through
 * SDKCentral.init once an Activity is stored, optionally shows a splash and then finishes setup on
 * the UI thread. Outcomes reach the game through SDKCentral.makeCallBack.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmutils.SDKLog;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 小米初始化...
 */
public class SDKInit {
    private static final String TAG = SDKInit.class.toString();

    protected static void init() {
        final Activity activity = SDKCentral.getActivity();

        // With no stored Activity, init ends with code 101 before any SDK call.
        if(activity == null){
            SDKLog.e(TAG,"init failed, context is null !!!");
            SDKCentral.makeCallBack(101,"init failed, context is null !!!");
            return;
        }

        // An appSplash value of 2 shows the two-image splash, 1 shows the single-image one, and
        // any other value shows none.
        if(SDKConfigManager.getInstance(activity).getValue("gameinfo", "appSplash").equals("2")) {
            new SDKTwoSplashDialog(activity).start();
        }else if(SDKConfigManager.getInstance(activity).getValue("gameinfo","appSplash").equals("1")){
            new SDKOneSplashDialog(activity).start();
        }

        // This is queued while the splash may still be showing, so INIT_SUCCESS (100) can reach
        // the game before the splash closes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().onMainActivityCreate(SDKCentral.getActivity());

                //支付插件初始化
                IpaynowPlugin.getInstance().init(activity);

                //回调
                SDKCentral.makeCallBack(100, "INIT_SUCCESS");
            }
        });
    }

    /**
     * 初始化
     *
     * @param context
     */
    protected static void initApplication(Context context) {
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(SDKConfigManager.getInstance(context).getValue("gameinfo", "AppId"));
        appInfo.setAppKey(SDKConfigManager.getInstance(context).getValue("gameinfo", "AppKey"));

        SDKLog.d(TAG, SDKConfigManager.getInstance(context).getValue("gameinfo", "AppId")+ "....");

        // Both listener methods only log or do nothing, so the outcome of this step is never
        // reported to the game.
        MiCommplatform.Init(context, appInfo, new OnInitProcessListener() {
            public void onMiSplashEnd() {
            }

            public void finishInitProcess(List<String> miFidoList, int errorCode) {
                Log.i("Demo", "Init success");
            }
        });
    }

    /**
     * 通过反射调用配置中各模块的init(Context)
     *
     * @param context
     */
    private static void initMiliModels(Context context) {
        List<String> className = SDKConfigManager.getInstance(context).readMiliModels();
        if (className == null) {
            return;
        }

        // Each listed class needs a static init(Context); a missing class or method is logged and
        // the loop moves on to the next name.
        for (String name : className) {
            try {
                Class<?> cls = Class.forName(name);
                Method method;
                method = cls.getDeclaredMethod("init",
                        Context.class);
                method.invoke(cls, context);
            } catch (Exception e) {
                SDKLog.e(TAG, "init modle error， model name:" + name, e);
            }

        }
    }
}
