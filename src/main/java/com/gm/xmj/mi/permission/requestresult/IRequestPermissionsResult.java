package com.gm.xmj.mi.permission.requestresult;

import android.app.Activity;

public interface IRequestPermissionsResult {

	/**
	 * True when every result is granted.
	 */
	boolean doRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults);
}
