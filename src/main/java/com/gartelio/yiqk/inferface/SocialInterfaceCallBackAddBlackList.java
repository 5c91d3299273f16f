/*
 * Declares a listener method, onAddBlackListListener, that receives a state string.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：SocialInterfaceCallBackAddBlackList(加入黑名单)
*/
public interface SocialInterfaceCallBackAddBlackList {
	public abstract void onAddBlackListListener(String strState);
}
