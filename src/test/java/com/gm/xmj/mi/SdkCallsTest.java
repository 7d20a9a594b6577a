/*
 * Calls SDKCentral, the two splash dialogs and GmHttpManager directly, the way outside callers
 * would. SDK messages are recorded as "what obj" strings in a list that every test in this class
 * shares. waitFor polls that list, and the main looper is idled by hand whenever dialog timers
 * must run. The game URL test uses the base class's local HTTP server. It then stops that server
 * and rebinds the same port to a server that answers with non-JSON, which reaches the failure
 * path.
 */
package com.gm.xmj.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import com.gm88.gmcore.GM;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKOneSplashDialog;
import com.gm88.thirdskeleton.SDKTwoSplashDialog;
import com.gm88.thirdskeleton.SDKUser;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The SDK's other public calls: SDKCentral, the splash dialogs and GmHttpManager. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest extends GameTestBase {

    /**
     * A CopyOnWriteArrayList lets callbacks add from other threads while the test thread reads the
     * list.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * A plain activity, built for each test instance, which is handed to the SDK as its host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void centralGivesConfigAndUserAndKeepsItsListener() {
        SDKCentral central = SDKCentral.getInstance();
        central.init(activity);
        // init alone does not register the activity; getActivity stays null until setActivity is
        // called.
        assertNull(SDKCentral.getActivity());
        central.setListener(msg -> got.add(msg.what + " " + msg.obj));
        // Setting a null listener afterwards must not drop the first one, because the login result
        // still arrives further down.
        central.setListener(null);
        central.setActivity(activity);
        assertEquals(List.of("2882303761517000000", "5641700000000", "xiaomi"),
                List.of(central.getAppId(), central.getAppKey(), central.getChannelId()));
        // The user id is empty before login; after GM.login it becomes the account name.
        assertEquals("", central.getUserId());
        GM.login();
        waitFor(() -> !got.isEmpty());
        // Login success comes back as code 200, with the game URL from the local server as its
        // object.
        assertTrue(got.get(0).startsWith("200 http://127.0.0.1:"));
        assertEquals(SDKUser.getInstance().getUserInfo().getAccount(), central.getUserId());
    }

    @Test
    public void quitEndsTheProcessOnlyOnExitAndDestroyTellsPlatform() {
        SDKCentral.getInstance().setActivity(activity);
        SDKCentral.getInstance().onBackPressed();
        // The negative button on the quit confirmation closes it without killing the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so any work posted by the click runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        SDKCentral.getInstance().quit();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button on the exit dialog ends the process, which ShadowProcess records.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        MiCommplatform.getInstance().onMainActivityCreate(activity);
        SDKCentral.getInstance().onDestroy();
        // onDestroy clears the main activity that the platform was given just above.
        assertNull(MiCommplatform.getInstance().getMainActivity());
    }

    @Test
    public void initShowsOneSplashByOrientationThatClosesAfter3s() {
        for (String orientation : new String[]{"port", "land"}) {
            // "+port" or "+land" adds an orientation qualifier to the current configuration, so
            // the next activity is built in that orientation.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            GM.setListener(msg -> got.add(msg.what + " " + msg.obj));
            GM.init(screen);
            Dialog splash = ShadowDialog.getLatestDialog();
            assertTrue(splash instanceof SDKOneSplashDialog && splash.isShowing());
            ImageView image = splash.findViewById(R.id.sdk_imageView);
            // Landscape must show splash_landscape and portrait must show splash_portrait.
            assertEquals(orientation.equals("land") ? R.drawable.splash_landscape : R.drawable.splash_portrait,
                    shadowOf(image.getDrawable()).getCreatedFromResId());
            // Init success is reported while the splash is still showing.
            assertTrue(got.contains("100 INIT_SUCCESS"));
            // Sleeps for real past the three-second close and then idles the looper; 3200 ms
            // leaves some margin.
            sleep(3200);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(splash.isShowing());
        }
    }

    @Test
    public void twoSplashShowsBothImagesInTurnThenCloses() {
        SDKTwoSplashDialog splash = new SDKTwoSplashDialog(activity);
        splash.start();
        ImageView image = splash.findViewById(R.id.sdk_imageView);
        assertEquals(R.drawable.sdk_splash_one, shadowOf(image.getDrawable()).getCreatedFromResId());
        // idleFor moves the looper clock forward 3 s, which is enough to switch to the second
        // image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.sdk_splash_two, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(splash.isShowing());
        // A further 3 s closes the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(splash.isShowing());
    }

    @Test
    public void gameUrlAnswersReachTheirCallbacks() throws Exception {
        HttpRequestCallback callback = new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                got.add("ok " + result);
            }

            @Override
            public void onFail(String result) {
                got.add("fail " + result);
            }
        };
        // onResponse with a plain string reaches onSuccess unchanged, which gives "ok direct".
        callback.onResponse("direct");
        GmHttpManager.doGetGameURL("tok1", callback);
        waitFor(() -> got.size() == 2);
        int port = URI.create(apiUrl()).getPort();
        // The expected URL is the server's /game/index.html with the token appended as
        // accessToken.
        assertEquals(List.of("ok direct", "ok http://127.0.0.1:" + port + "/game/index.html?accessToken=tok1"), got);

        got.clear();
        GmHttpManager.doGetGameURL("", callback);
        // An empty token still sends the request, with an empty token field, but neither callback
        // fires; the sleep gives a late callback time to show up.
        waitFor(() -> api.lastRequest("game.info").get("token").isEmpty());
        sleep(300);
        assertTrue(got.isEmpty());

        api.stop();
        // With the server stopped the request fails, and onFail receives the network error text.
        GmHttpManager.doGetGameURL("tok1", callback);
        waitFor(() -> !got.isEmpty());
        // Rebinds the same port to a server that answers 200 with a 6-byte HTML body, which is not
        // JSON.
        HttpServer notJson = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        notJson.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        notJson.start();
        try {
            GmHttpManager.doGetGameURL("tok1", callback);
            waitFor(() -> got.size() == 2);
        } finally {
            notJson.stop(0);
        }
        // Both failures, the refused connection and the unparseable body, produce the same
        // message.
        assertEquals(List.of("fail 网络请求数据失败", "fail 网络请求数据失败"), got);
    }
}
