package com.gm.xmj.mi;

import android.app.Application;

import com.gm88.thirdskeleton.SDKCentral;

/**
 * The program's start: hands the application to the SDK before any screen opens.
 */
public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SDKCentral.getInstance().initApplication(this);
	}
}
