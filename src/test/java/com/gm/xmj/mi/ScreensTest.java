/*
 * Drives the consent, game and entry activities under Robolectric and checks what each screen does
 * for the player and for the script runtime. The consent tests click the linked titles and the
 * buttons, then follow each started intent into the web view or the game activity. The game tests
 * start the game activity through the base class, read its private fields by reflection, and call
 * script interfaces on the runtime that runtime(game) returns. Several checks poll with waitFor
 * because loading progress, login and game URL answers arrive later. The static agree callback is
 * reset in a finally block so it does not leak into later tests.
 */
package com.gm.xmj.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;
import com.gm88.thirdskeleton.UserAgreeManager;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends GameTestBase {

    /**
     * The restart test feeds every one of these interface names malformed and empty JSON on both
     * the first and the recreated runtime, so the test fails if any handler throws.
     */
    private static final String[] SCRIPT_INTERFACES = {"@onError", "doSpot", "share", "doBind", "doQuery",
            "doLanguage", "doEventInfo", "doAdShow", "openURL", "doPay"};

    @Test
    public void consentTitlesAreTintedAndOpenTheirPages() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView content = privacy.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // These are character offsets that fall inside each of the three linked titles, and
        // getSpans over the one-character range [start, start+1) returns the spans covering that
        // title.
        int[] starts = {51, 58, 67};
        String[] titles = {"《用户协议》", "《隐私政策》", "《小米游戏中心隐私政策》"};
        String[] urls = {"https://www.company.example/terms.html", "https://www.company.example/privacy_huawei.html",
                "http://privacy.mi.com/xiaomigame-sdk/zh_CN/"};
        for (int i = 0; i < 3; i++) {
            // Taking element [0] assumes a clickable span and a tint span both cover the offset;
            // an empty array throws and fails the test.
            ClickableSpan span = text.getSpans(starts[i], starts[i] + 1, ClickableSpan.class)[0];
            ForegroundColorSpan tint = text.getSpans(starts[i], starts[i] + 1, ForegroundColorSpan.class)[0];
            assertEquals(titles[i], text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            // The tint must end where the link ends, so the whole title is coloured and not just a
            // prefix of it.
            assertEquals(text.getSpanEnd(span), text.getSpanEnd(tint));
            span.onClick(content);
            // getNextStartedActivity removes the intent it returns, so each loop round sees only
            // the page opened by its own click.
            Intent page = shadowOf(privacy).getNextStartedActivity();
            // The popped intent builds a fresh web view activity, which must load that title's URL
            // with JavaScript enabled.
            WebView web = Robolectric.buildActivity(GMWebviewActivity.class, page).setup().get().findViewById(R.id.webview_wv);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
        }
    }

    @Test
    public void agreeStartsGameAndSdksOnce() {
        List<Activity> agreed = new ArrayList<>();
        // Records every activity passed to the agree callback, so the test can show it fires once
        // even though agree is clicked twice.
        UserAgreeManager.setAgreeCallback(agreed::add);
        try {
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
            privacy.findViewById(R.id.yyb_privacy_agree).performClick();
            privacy.findViewById(R.id.yyb_privacy_agree).performClick();
            assertEquals(OverSeaGameActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
            // Null here shows that the double click started the game only once.
            assertNull(shadowOf(privacy).getNextStartedActivity());
            assertTrue(privacy.isFinishing());
            assertTrue(MiCommplatform.getInstance().isUserAgreed());
            assertEquals(List.of(privacy), agreed);
            // On agree, the ad SDK must have been given this application object.
            assertSame(RuntimeEnvironment.getApplication(), MimoSdk.getApplication());
        } finally {
            // Clears the static callback so later tests in the same process do not append to this
            // list.
            UserAgreeManager.setAgreeCallback(null);
        }
    }

    @Test
    public void consentBackStaysAndRefuseExits() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Back is swallowed on the consent screen, so the activity keeps running.
        privacy.onBackPressed();
        assertFalse(privacy.isFinishing());
        // Leaving through refuse is checked with the base class's assertExits rather than with
        // isFinishing.
        assertExits(() -> privacy.findViewById(R.id.yyb_privacy_refuse).performClick());
    }

    @Test
    public void deniedPermissionsToastAndOpenAppSettings() {
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // The result {0, -1, 0} means granted, denied, granted, because PERMISSION_GRANTED is 0
        // and PERMISSION_DENIED is -1. A single denial is enough to bring up the toast and the
        // settings intent.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1, 0});
        assertEquals("请给APP授权，否则功能无法正常使用！", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package through a package: URI.
        assertEquals("package:com.gm.xmj.mi", settings.getDataString());
        // With a permission denied, login must not have happened.
        assertFalse(SDKUser.getInstance().isLogin());
    }

    @Test
    public void loadingClimbsTo99AndHolds() {
        OverSeaGameActivity game = startGame();
        // The launch screen image field is null once the game screen is up with its loading
        // dialog.
        assertNull(ReflectionHelpers.getField(game, "launchScreenImageView"));
        CustomProgressDialog dialog = ReflectionHelpers.getField(game, "dialog");
        TextView percent = dialog.findViewById(R.id.loadingTv);
        // Strips the percent sign and parses the rest, so "12%" gives 12; early progress must
        // still be below 50.
        assertTrue(Integer.parseInt(percent.getText().toString().replace("%", "")) < 50);
        waitFor(() -> percent.getText().toString().equals("99%"));
        // After reaching 99%, it sleeps and drains pending work once more, so any further tick
        // would have run; the text must still read 99% with the dialog showing.
        sleep(300);
        waitFor(() -> true);
        assertEquals("99%", percent.getText().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cancelLoadingClosesDialogAndStopsProgress() {
        OverSeaGameActivity game = startGame();
        CustomProgressDialog dialog = ReflectionHelpers.getField(game, "dialog");
        // Sends the call the way the game script would, with an empty string as its argument.
        runtime(game).callFromScript("doCancelLoading", "");
        waitFor(() -> !dialog.isShowing());
        // After cancel the timer field must be null, which shows the progress updates have
        // stopped.
        assertNull(ReflectionHelpers.getField(game, "timer"));
    }

    @Test
    public void getTokenSendsAccessTokenToScript() {
        OverSeaGameActivity game = startGame();
        runtime(game).callFromScript("doGetToken", "");
        // The runtime records what was sent back, and the reply name is the request name followed
        // by Done.
        assertEquals(SDKUser.getInstance().getUserInfo().getToken(), runtime(game).getSentToScript("doGetTokenDone"));
    }

    @Test
    public void restartReloadsGameUrlAndInterfacesSurviveBadMessages() {
        OverSeaGameActivity game = startGame();
        EgretNativeAndroid first = runtime(game);
        CustomProgressDialog dialog = ReflectionHelpers.getField(game, "dialog");
        TextView percent = dialog.findViewById(R.id.loadingTv);
        // Waits until progress has moved off 0%, so the reset to 0% after restart can be seen.
        waitFor(() -> !percent.getText().toString().equals("0%"));
        dialog.findViewById(R.id.progress_dialog_restart).performClick();
        assertEquals("0%", percent.getText().toString());
        // Restart must build a new runtime instance that still points at the same game URL.
        assertNotSame(first, runtime(game));
        assertEquals(first.getUrl(), runtime(game).getUrl());
        for (EgretNativeAndroid runtime : List.of(first, runtime(game))) {
            for (String name : SCRIPT_INTERFACES) {
                runtime.callFromScript(name, "not json");
                runtime.callFromScript(name, "{}");
            }
            // A well-formed spot payload, whose extra field is itself a JSON string, goes to each
            // runtime after the bad ones.
            runtime.callFromScript("doSpot", "{\"extra\":\"{}\",\"spotType\":\"1\"}");
        }
    }

    @Test
    public void restartBeforeGameUrlAsksToReopen() {
        // The API is stopped before the game starts, so no game URL is ever fetched.
        api.stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        // Delivers code 200 with a null object through SDKCentral's private makeCallBack by
        // reflection, so the activity goes on without a game URL.
        ReflectionHelpers.callStaticMethod(SDKCentral.class, "makeCallBack",
                ClassParameter.from(int.class, 200), ClassParameter.from(Object.class, null));
        // The dialog field is set later, so the test waits for it before using it.
        waitFor(() -> ReflectionHelpers.getField(game, "dialog") != null);
        CustomProgressDialog dialog = ReflectionHelpers.getField(game, "dialog");
        dialog.findViewById(R.id.progress_dialog_restart).performClick();
        // With no URL to reload, restart only shows a toast.
        assertEquals("请关闭游戏重新进入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceExitsFromLauncherPath() {
        OverSeaGameActivity game = startGame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a warning toast.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        // The next back press leaves the game.
        assertExits(() -> game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseAndResumeReachRuntime() {
        ActivityController<OverSeaGameActivity> controller = Robolectric.buildActivity(OverSeaGameActivity.class).setup();
        controller.pause();
        assertTrue(runtime(controller.get()).isPaused());
        controller.resume();
        assertFalse(runtime(controller.get()).isPaused());
        // Runs the rest of the lifecycle, plus a new intent and an activity result, to show that
        // none of these calls throws.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        controller.get().onActivityResult(1, Activity.RESULT_OK, null);
    }

    @Test
    public void entryScreenLogsInOpensGameRetriesAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        OverSeaFaceActivity face = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        // The entry screen logs in and fetches the game URL on its own, so the test waits for the
        // start intent.
        waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
        Intent game = shadowOf(face).getNextStartedActivity();
        assertEquals(OverSeaGameActivity.class.getName(), game.getComponent().getClassName());
        String firstToken = SDKUser.getInstance().getUserInfo().getToken();
        // The game URL carries the login token as its accessToken query value.
        assertTrue(game.getStringExtra("gameUrl").endsWith("?accessToken=" + firstToken));

        // Clicking the main image logs in again and launches the game once more.
        face.findViewById(R.id.img_main).performClick();
        waitFor(() -> shadowOf(face).peekNextStartedActivity() != null);
        // assertNotSame compares references, so it proves the token is a new string object, not
        // that its value differs.
        assertNotSame(firstToken, SDKUser.getInstance().getUserInfo().getToken());
        assertTrue(shadowOf(face).getNextStartedActivity().getStringExtra("gameUrl")
                .endsWith(SDKUser.getInstance().getUserInfo().getToken()));

        // Code 500 delivered through makeCallBack must close the entry screen.
        ReflectionHelpers.callStaticMethod(SDKCentral.class, "makeCallBack",
                ClassParameter.from(int.class, 500), ClassParameter.from(Object.class, null));
        assertTrue(face.isFinishing());
    }
}
