/*
 * Sets each test up from scratch and gives subclasses helpers to drive the game screen. Before
 * each test it resets the SDK's static instances by reflection, then starts GmApiServer at the
 * apiUrl read from gm_config.json; after each test it stops the server. startGame grants the
 * permissions and waits for the game URL. waitFor pumps the main looper while worker threads
 * finish, and assertExits traps System.exit.
 */
package com.gm.xmj.mi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.gm88.gmcore.SDKConfigManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import gmapi.GmApiServer;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the GM API stand-in at the configured URL and clears the SDK's singletons, which outlive
 * a test in Robolectric's class loader.
 */
public abstract class GameTestBase {

    /**
     * These are the storage and phone-state permissions that startGame grants before the screen is
     * built.
     */
    protected static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    protected GmApiServer api;

    @Before
    public void startApi() throws Exception {
        // The instances are cleared before the server starts, so each test's login and payments
        // build new objects. Without this, a user logged in by an earlier test would still count
        // as logged in.
        for (String name : new String[]{"com.gm88.thirdskeleton.SDKCentral", "com.gm88.thirdskeleton.SDKUser",
                "com.gm88.thirdskeleton.SDKPay"}) {
            ReflectionHelpers.setStaticField(Class.forName(name), "mInstance", null);
        }
        // The platform and the payment plugin keep their instances in sInstance, so their answers
        // and last requests start fresh in each test.
        ReflectionHelpers.setStaticField(MiCommplatform.class, "sInstance", null);
        ReflectionHelpers.setStaticField(com.ipaynow.plugin.api.IpaynowPlugin.class, "sInstance", null);
        BaseActivity.setFaceActivity(null);
        // The server is started at the same URL the SDK reads from gm_config.json, so every SDK
        // request reaches it.
        api = GmApiServer.start(apiUrl());
    }

    protected static String apiUrl() {
        // SDKConfigManager is not reset, and its file is read only once, which is harmless here
        // because the config file stays the same.
        return SDKConfigManager.getInstance(RuntimeEnvironment.getApplication()).getCreatOrderApiUrl();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** The game screen with the permissions granted, once it has loaded the game URL. */
    protected static OverSeaGameActivity startGame() {
        // Granting the permissions before setup means a check through RequestPermissions finds
        // none missing and returns true without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        OverSeaGameActivity game = Robolectric.buildActivity(OverSeaGameActivity.class).setup().get();
        // The test takes an accessToken parameter in the runtime's URL as the sign that login
        // finished and the game URL loaded.
        waitFor(() -> runtime(game).getUrl().contains("accessToken="));
        return game;
    }

    protected static EgretNativeAndroid runtime(Activity game) {
        // nativeAndroid is read from the private field of the activity by reflection.
        return ReflectionHelpers.getField(game, "nativeAndroid");
    }

    /** Runs the main looper until the condition holds; the worker threads post their results to it. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds. Posted results are handled before each check, because
        // idle() runs all tasks already queued on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition fails, so a condition that holds on
            // the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action and fails unless it calls System.exit, which is stopped. */
    protected static void assertExits(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        // This manager allows every permission except exit. checkPermission must be overridden to
        // do nothing, or the test's own actions could be refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The SecurityException ends the action at the exit call. The catch below takes it
                // as the expected outcome.
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            // This AssertionError is not a SecurityException, so it escapes the catch, and the
            // finally block still restores the old manager.
            fail("did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(old);
        }
    }
}
