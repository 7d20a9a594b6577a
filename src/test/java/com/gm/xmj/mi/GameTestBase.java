package com.gm.xmj.mi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.thirdskeleton.SDKCentral;
import com.gm88.thirdskeleton.SDKUser;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import gmapi.GmApiServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the GM API stand-in at the configured URL and clears the SDK's singletons, which outlive
 * a test in Robolectric's class loader.
 */
public abstract class GameTestBase {

    protected GmApiServer api;

    @Before
    public void startApi() throws Exception {
        for (Class<?> c : new Class<?>[]{SDKCentral.class, SDKUser.class, MiCommplatform.class,
                com.ipaynow.plugin.api.IpaynowPlugin.class}) {
            ReflectionHelpers.setStaticField(c, c == SDKCentral.class || c == SDKUser.class ? "mInstance" : "sInstance", null);
        }
        ReflectionHelpers.setStaticField(Class.forName("com.gm88.thirdskeleton.SDKPay"), "mInstance", null);
        api = GmApiServer.start(SDKConfigManager.getInstance(RuntimeEnvironment.getApplication()).getCreatOrderApiUrl());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper until the condition holds; the worker threads post their results to it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
