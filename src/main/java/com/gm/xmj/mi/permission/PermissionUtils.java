package com.gm.xmj.mi.permission;

public class PermissionUtils {

	/** Request code of the screens' storage and phone-state request. */
	public static final int ResultCode1 = 1;
}
