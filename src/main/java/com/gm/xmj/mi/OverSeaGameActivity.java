/*
 * Game screen hosting an Egret native player full screen. onCreate builds the player with a launch
 * image over it, then, once permissions pass, registers a GM listener and calls GM.init. A
 * code-200 callback carries the game URL: the launch image is removed, a progress dialog whose
 * timer climbs to 99 is shown, and the player is rebuilt for that URL. Named interfaces on the
 * player handle payment, token lookup, closing the dialog and logging, and lifecycle events go to
 * both the player and GM.
 */
package com.gm.xmj.mi;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm.xmj.mi.permission.PermissionUtils;
import com.gm.xmj.mi.permission.request.IRequestPermissions;
import com.gm.xmj.mi.permission.request.RequestPermissions;
import com.gm.xmj.mi.permission.requestresult.IRequestPermissionsResult;
import com.gm.xmj.mi.permission.requestresult.RequestPermissionsResultSetApp;
import com.gm88.gmcore.GM;
import com.gm88.gmcore.GmListener;
import com.gm88.gmutils.SDKLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class OverSeaGameActivity extends BaseActivity {

    private static final String TAG = "_OverSeaGameActivity";
    /**
     * Replaced by reload each time a game URL loads; lifecycle calls and later interface callbacks
     * use whichever instance is current.
     */
    private EgretNativeAndroid nativeAndroid;
    
    /**
     * Set only by a code-200 GM callback; the restart button and doGetToken read it, so it stays
     * null until that callback arrives.
     */
    private String mGameUrl;

    IRequestPermissions requestPermissions = RequestPermissions.getInstance();
    IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before any content view is set, which initEgret does
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        nativeAndroid = new EgretNativeAndroid(this);
        initEgret();

        // If the check returns false, init runs later from onRequestPermissionsResult once the
        // grant succeeds.
        boolean result = requestPermissions();
        if(!result){
            return;
        }
        init();
    }

    private boolean requestPermissions(){
        String[]permissions = new  String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};

        return requestPermissions.requestPermissions(this,permissions, PermissionUtils.ResultCode1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a false result init is skipped, so no GM listener is registered here and no game URL
        // arrives.
        boolean result = requestPermissionsResult.doRequestPermissionsResult(this,permissions,grantResults);
        if(result){
            init();
        }else{
            Toast.makeText(this,"请给APP授权，否则功能无法正常使用！", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Configures the first player, registers its interfaces, queues initialize with the initial
     * URL, shows its root layout and lays the launch image over it.
     */
    private void initEgret(){
        // Without OpenGL ES 2.0 the method returns early, so no content view or launch image is
        // set and rootLayout stays null.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
//        不清理缓存
        nativeAndroid.config.clearCache = false;
//      设置游戏启动图最大显示时间
        nativeAndroid.config.loadingTimeout = 0;
//      注册游戏向Native传递信息的监听函数
        setExternalInterfaces();
//        设置初始游戏
        initGame("www.gamevendor.example");
//      设置根视图
        setContentView(nativeAndroid.getRootFrameLayout());
        // Kept so showLoadingView and hideLoadingView can add and remove the launch image on top
        // of the player.
        rootLayout = nativeAndroid.getRootFrameLayout();
        showLoadingView();
    }

    private CustomProgressDialog dialog;
    /**
     * Shows the progress dialog and restarts its progress from 0. The DoRestart built here is used
     * only when the dialog does not exist yet, so the first one stays attached.
     */
    private void showLoading() {
        DoRestart doRestart = new DoRestart() {

            @Override
            public void doRes() {
                // Restart resets progress to 0, restarts the timer and rebuilds the player for the
                // stored URL; with no URL yet, it only toasts asking the user to close and
                // re-enter the game.
                if(mGameUrl!=null){
                    stopTimeTask();
                    currentProgress = 0;
                    dialog.setContent(currentProgress);
                    startTimeTask();
                    reload(mGameUrl);
                } else {
                    Toast.makeText(OverSeaGameActivity.this,"请关闭游戏重新进入",Toast.LENGTH_SHORT).show();
                }
            }
        };
        if (null == dialog) {
            dialog = new CustomProgressDialog(this, doRestart);
        }
        // show() runs the dialog's onCreate on first use, so setContent below finds its views.
        dialog.show();
        stopTimeTask();
        currentProgress = 0;
        dialog.setContent(currentProgress);
        startTimeTask();
    }
    // 重新加载
    private void reload(String gameUrl) {
    	// Builds a fresh EgretNativeAndroid for gameUrl instead of reusing the old one, repeats
    	// initEgret's configuration and interface registration, and swaps in the new root layout,
    	// without a launch image.
    	SDKLog.d(TAG, gameUrl);
        nativeAndroid = new EgretNativeAndroid(this);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 0;
        nativeAndroid.config.disableNativeRender = true;
//        不清理缓存
        nativeAndroid.config.clearCache = false;
//      设置游戏启动图最大显示时间
        nativeAndroid.config.loadingTimeout = 0;
//      注册游戏向Native传递信息的监听函数
        setExternalInterfaces();
//        设置初始游戏
        initGame(gameUrl);
//      设置根视图
        setContentView(nativeAndroid.getRootFrameLayout());
    }
    /**
     *
     * 初始化信息
     *
     */
    private void init(){
        //init listener page
        GM.setListener(new GmListener() {
            @Override
            public void onCallBack(Message msg) {
                switch (msg.what) {
                    case 100:
                        GM.login();
                        break;
                    case 200: // gmGameURL
                    	// Stored before switching threads so the UI runnable, the restart button
                    	// and doGetToken all read the same URL.
                    	mGameUrl = (String) msg.obj;
                        // On the main thread the launch image is removed, the dialog is shown at
                        // 0, and the player is rebuilt for the URL.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingView();
                                showLoading();  // 显示读条页面
                                reload(mGameUrl);
                            }
                        });
                        break;
                    case 500:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        // Called after setListener so the listener is registered first; init itself is reached
        // only after permissions pass.
        GM.init(this);
    }

    /**
     * runOnUiThread runs initialize at once on the main thread and queues it otherwise, so the
     * player may not be started when this returns; a false result shows a long toast.
     */
    private void initGame(final String url) {
//      设置游戏启动url
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!nativeAndroid.initialize(url)) {
                    Toast.makeText(OverSeaGameActivity.this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the current player instance is paused or resumed, since reload replaces the field.
        nativeAndroid.pause();
        GM.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAndroid.resume();
        GM.onResume();
    }

    /**
     * Registers handlers by name on the current nativeAndroid, each receiving the game's message
     * string; reload calls this again so every new player gets the full set.
     */
    private void setExternalInterfaces() {
        //游戏向Native传递错误信息
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // The message must be JSON with an error field; otherwise only a parse-failure
                    // line is logged and the raw message is not.
                    JSONObject jsonObject = new JSONObject(message);
                    String error = jsonObject.getString("error");
                    SDKLog.e(TAG, error);
                } catch (JSONException e) {
                    SDKLog.e(TAG, "onError message failed to analyze");
                    return;
                }
                SDKLog.e(TAG, "Native get onError message: " + message);
            }
        });

//       掉SDK支付接口
        nativeAndroid.setExternalInterface("doPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	// Builds the map passed to GM.pay from the game's JSON; a missing productId,
            	// productName, price, roleId, roleName, serverId, serverName, extra or notifyUrl
            	// throws, the exception is printed, and GM.pay is not called.
            	SDKLog.d(TAG, "doPay :  " +message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // 封装数据
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("productId", jsonObject.getString("productId"));
                    map.put("productName", jsonObject.getString("productName"));
                    map.put("productPrice", jsonObject.getString("price"));
                    // Count and coinRate are fixed at 1, productName doubles as the description,
                    // and roleGrade, roleBalance, vipLevel and partyName are sent empty.
                    map.put("productCount", "1");
                    map.put("productDesc", jsonObject.getString("productName"));
                    map.put("coinName", "灵玉");
                    map.put("coinRate", "1");
                    map.put("roleId", jsonObject.getString("roleId"));
                    map.put("roleName", jsonObject.getString("roleName"));
                    map.put("roleGrade", "");
                    map.put("roleBalance", "");
                    map.put("vipLevel", "");
                    map.put("partyName", "");
                    map.put("zoneId", jsonObject.getString("serverId"));
                    map.put("zoneName", jsonObject.getString("serverName"));
                    map.put("gameReceipts", jsonObject.getString("extra"));
                    map.put("gameNotifyUrl", jsonObject.getString("notifyUrl"));
                    GM.pay(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

//      调动SDK特殊行为接口
        nativeAndroid.setExternalInterface("doSpot", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "spot :  "+message);
                try {
                    // extra must itself be a JSON string whose object holds roleName, roleServer,
                    // roleLevel and roleId; if any of these or spotType is missing, the
                    // JSONException is printed.
                    JSONObject jsonObject = new JSONObject(message);
                    String extra = jsonObject.getString("extra");
                    JSONObject extraObject = new JSONObject(extra);
                    String roleName = extraObject.getString("roleName");
                    String roleServer = extraObject.getString("roleServer");
                    String roleLevel = extraObject.getString("roleLevel");
                    String roleId = extraObject.getString("roleId");
                    String spotType = jsonObject.getString("spotType");
                    switch (spotType) {
					case "1":
						
						break;
					case "2":
						
						break;
					case "3":
						
						break;

					default:
						break;
					}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


//      GM share
        nativeAndroid.setExternalInterface("share", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "share: " + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);

                    String  shareID = jsonObject.getString("shareID");
                    String shareName = jsonObject.getString("shareName");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

//      获取token方法
        nativeAndroid.setExternalInterface("doGetToken", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "doGetToken ");
            	
                // 返回当前用户Token
            	String token = mGameUrl.split("accessToken=")[1];
            	
            	// The token is everything after the first accessToken= up to any second one; e.g.
            	// game.html?accessToken=abc&uid=7 yields abc&uid=7, which is sent back through
            	// doGetTokenDone.
            	nativeAndroid.callExternalInterface("doGetTokenDone", token);
            }
        });
//      读条页面取消回调
        nativeAndroid.setExternalInterface("doCancelLoading", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	// new Handler() binds to the looper of the thread running this callback, and a
            	// delay of 0 queues the work there instead of running it inside the callback.
            	SDKLog.d(TAG, "doCancelLoading ");
                // 关闭读条页面
            	new Handler().postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			// The timer is stopped before cancel so no later tick updates the
            			// dismissed dialog.
            			stopTimeTask();
                        dialog.cancel();
            		}
            	}, 0);
            }
        });



//      绑定手机方法
        nativeAndroid.setExternalInterface("doBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
//      验证绑定状态方法
        nativeAndroid.setExternalInterface("doQuery", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "查询绑定");
            }
        });
//     获取语言方法
        nativeAndroid.setExternalInterface("doLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "doLanguage ---> ");
            }
        });
//      事件信息
        nativeAndroid.setExternalInterface("doEventInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "doEventInfo ---> ");
            }
        });
//      视屏显示完毕回调
        nativeAndroid.setExternalInterface("doAdShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "doAdShow ---> ");
            }
        });
        
// openURL
        nativeAndroid.setExternalInterface("openURL", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            	SDKLog.d(TAG, "openURL ---> " + message);
            }
        });
    }

    /**
     * Launch image laid over the player until a game URL arrives; hideLoadingView sets it back to
     * null.
     */
    private ImageView launchScreenImageView = null;
    private FrameLayout rootLayout = null;

    /**
     * Adds the xmj_back drawable, stretched with FIT_XY, as a full-size child of rootLayout so it
     * covers the player.
     */
    private void showLoadingView() {
        launchScreenImageView = new ImageView(this);
        Drawable drawable = getResources().getDrawable(R.drawable.xmj_back);
        launchScreenImageView.setImageDrawable(drawable);
        launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        rootLayout.addView(launchScreenImageView, layoutParam);
    }

    private void hideLoadingView(){
        // Posted to the UI thread; on the code-200 path it is already there, so runOnUiThread runs
        // it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(launchScreenImageView);
                Drawable drawable = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                // Clearing the drawable's callback and the field removes the drawable's reference
                // back to the view, so the image view can be collected.
                drawable.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mExitTime starts at 0, so the first press always toasts and records the time; only a
        // second press within 2000 ms exits. E.g. presses at 10000 and 11500 exit, while 10000 and
        // 12500 only toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // 关闭游戏
                // The entry screen is finished too when it registered itself (opened from the
                // consent screen, this screen has none); System.exit then ends the whole process.
                if (getFaceActivity() != null) getFaceActivity().finish();
                this.finish();
                System.exit(0);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private long mExitTime;

    @Override
    protected void onStop() {
        // onStop, onRestart, onNewIntent and onActivityResult are each passed to GM after the
        // framework call.
        super.onStop();
        SDKLog.e(TAG,"Face.onStop");
        GM.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKLog.e(TAG,"Face.onRestart");
        GM.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKLog.e(TAG,"Face.onNewIntent");
        GM.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        GM.onActivityResult(requestCode,resultCode,data);
    }

    private int currentProgress = 0;
    /**
     * Replaced on every startTimeTask and set to null by stopTimeTask, because a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer timer = new Timer();
    
    /**
     * Ticks every 50 ms from now, moving to the UI thread to add 1 until the value reaches 99,
     * then cancels itself; from 0 that is 99 ticks, about 5 seconds.
     */
    private void startTimeTask() {
        
        // 每隔50毫秒增加一次进度
        stopTimeTask();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                OverSeaGameActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentProgress < 99) {
                            currentProgress++;
                            dialog.setContent(currentProgress);
                        } else {
                            stopTimeTask();
                        }
                    }
                });
            }
        }, 0, 50);
    }
    private void stopTimeTask() {
        SDKLog.d(TAG,"stopTimeTask");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
