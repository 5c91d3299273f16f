/*
 * Declares one callback, FirstDialog, that receives a single string from its caller.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：ChangeMainListener(回调第一次进应用显示广播)
*/
public interface ChangeMainListener {
	public abstract void FirstDialog(String str);
}
