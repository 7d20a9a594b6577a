// Stand-in for the Xiaomi game platform SDK (sign-in and billing, not rebuilt here). Login always
// succeeds with an account it makes; a payment answers unpaid (cancelled) unless a test's own call
// to setPayAnswer sets another code; the exit dialog answers 10001 for exit and 10002 for stay.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers each call itself: Init ignores its context and app info, reports error code 0 with an
 * empty list at once, and never calls onMiSplashEnd.
 */
public class MiCommplatform {

    public static final int LOGIN_SUCCESS = 0;
    public static final int PAY_CANCEL = -18004;
    public static final int EXIT = 10001;
    public static final int STAY = 10002;

    private static MiCommplatform sInstance;
    private static final AtomicLong nextUid = new AtomicLong(1000001);

    private int payAnswer = PAY_CANCEL;
    private MiBuyInfo lastBuyInfo;
    private boolean userAgreed;
    private Activity mainActivity;

    public static synchronized MiCommplatform getInstance() {
        if (sInstance == null) {
            sInstance = new MiCommplatform();
        }
        return sInstance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void onMainActivityCreate(Activity activity) {
        mainActivity = activity;
    }

    public void onMainActivityDestory() {
        mainActivity = null;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        // Calls back at once on the caller's thread with no sign-in screen, unlike the real SDK,
        // which shows its own login UI.
        listener.finishLoginProcess(LOGIN_SUCCESS,
                new MiAccountInfo(String.valueOf(nextUid.getAndIncrement()), UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payAnswer);
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(STAY);
                    }
                })
                .show();
    }

    /** For tests: the code that the next payments answer with. */
    public void setPayAnswer(int code) {
        payAnswer = code;
    }

    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }
}
