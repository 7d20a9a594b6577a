/*
 * Callback the progress dialog invokes when its restart button is tapped.
 */
package com.gm.xmj.mi;

public interface DoRestart {
	public void doRes();
}
