/*
 * Declares a callback through which an implementer is handed a support-library Fragment.
 */
package com.gartelio.yiqk.inferface;

import android.support.v4.app.Fragment;

/**
* 名称：CallBackReplay(回调传入Fragment)
*/
public interface CallBackReplay {
	public abstract void cbRepaly(Fragment fragment);
}
