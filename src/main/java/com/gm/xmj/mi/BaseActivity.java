/*
 * Base for both activities: static references to the entry and game screens let one reach the
 * other, for example so the game screen can finish the entry screen on exit.
 */
package com.gm.xmj.mi;

import android.app.Activity;

public class BaseActivity extends Activity {
	
	private static OverSeaFaceActivity faceActivity;
	
	private static OverSeaGameActivity gameActivity;

	private static void doFinish(Activity activity){
		activity.finish();
	}


	public static OverSeaFaceActivity getFaceActivity() {
		return faceActivity;
	}



	public static void setFaceActivity(OverSeaFaceActivity faceActivity) {
		BaseActivity.faceActivity = faceActivity;
	}



	public static OverSeaGameActivity getGameActivity() {
		return gameActivity;
	}



	public static void setGameActivity(OverSeaGameActivity gameActivity) {
		BaseActivity.gameActivity = gameActivity;
	}
	
}
