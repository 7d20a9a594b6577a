/*
 * Walks the start path from end to end. The consent screen is built and agree is clicked, then the
 * saved consent flag and the started intent are checked, and that intent launches the game
 * activity. grantAsPlayer answers the permission prompt, after which login runs and the runtime's
 * URL gains the token sent in the game.info request. The printed lines log each screen's text for
 * someone reading the run and take no part in the assertions.
 */
package com.gm.xmj.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.gm88.thirdskeleton.SDKUser;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, as a player sees it: the consent screen, agree, the permissions granted, then the
 * game screen with its loading dialog and the game URL from the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameTestBase {

    @Test
    public void agreeOpensGameScreenWithGameUrl() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        System.out.println("[consent screen] " + text(privacy, R.id.tv_content));
        System.out.println("[buttons] " + text(privacy, R.id.yyb_privacy_refuse) + " | " + text(privacy, R.id.yyb_privacy_agree));

        privacy.findViewById(R.id.yyb_privacy_agree).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Agree stores a flag in shared preferences; mode 0 is MODE_PRIVATE.
        assertTrue(app.getSharedPreferences("guaimao_sharepreference", 0).getBoolean("xiaomi_xmj_agreed_privacy", false));
        Intent next = shadowOf(privacy).getNextStartedActivity();
        assertEquals(OverSeaGameActivity.class.getName(), next.getComponent().getClassName());

        // Builds the game activity from the exact intent that agree started.
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class, next).setup().get();
        grantAsPlayer(game);
        // Polls the runtime's URL, which gains accessToken= only after login and the game URL
        // request are done.
        waitFor(() -> ReflectionHelpers.<EgretNativeAndroid>getField(game, "nativeAndroid").getUrl().contains("accessToken="));

        String url = ReflectionHelpers.<EgretNativeAndroid>getField(game, "nativeAndroid").getUrl();
        assertTrue(SDKUser.getInstance().isLogin());
        // The token sent to game.info must be the logged-in user's token.
        assertEquals(api.lastRequest("game.info").get("token"), SDKUser.getInstance().getUserInfo().getToken());
        assertTrue(url.endsWith("?accessToken=" + SDKUser.getInstance().getUserInfo().getToken()));
        CustomProgressDialog dialog = ReflectionHelpers.getField(game, "dialog");
        assertTrue(dialog.isShowing());
        System.out.println("[game screen] loading dialog " + (dialog.isShowing() ? "shown" : "hidden") + ": "
                + ((TextView) dialog.findViewById(R.id.loadingTv)).getText() + " ["
                + ((TextView) dialog.findViewById(R.id.progress_dialog_restart)).getText() + "]");
        System.out.println("[game screen] runtime loads " + url);
    }

    /**
     * Reads a TextView's text by id; the cast throws if the view is of another type.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The system's permission prompt, answered "allow" for each permission asked. */
    static void grantAsPlayer(android.app.Activity activity) {
        // Takes the permissions the activity itself requested, so the grant follows whatever it
        // asked for.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // new int[length] is filled with zeros, and 0 is PERMISSION_GRANTED, so every permission
        // reads as allowed.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
    }
}
