package com.gm88.gmcore;

import android.os.Message;

/**
 * The game's listener for SDK events: msg.what is the code, msg.obj its value.
 */
public interface GmListener {
	void onCallBack(Message msg);
}
