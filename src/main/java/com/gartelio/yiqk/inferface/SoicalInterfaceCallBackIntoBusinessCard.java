/*
 * Declares setBusinessCardValues, a callback that is passed a single int.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：SoicalInterfaceCallBackIntoBusinessCard(名片回调)
*/
public interface SoicalInterfaceCallBackIntoBusinessCard {
	public abstract void setBusinessCardValues(int i);
}
