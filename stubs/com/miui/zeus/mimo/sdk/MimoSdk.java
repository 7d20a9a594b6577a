// Stand-in for the Mimo ad SDK (an ad service, not rebuilt here): it only records that it was
// initialised and with which application.
package com.miui.zeus.mimo.sdk;

import android.app.Application;

public class MimoSdk {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
