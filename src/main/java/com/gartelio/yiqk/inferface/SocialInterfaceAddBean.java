/*
 * Declares one callback, CallBackPraiseState, that is passed a state as a string.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：SocialInterfaceAddBean(点赞状态回调)
*/
public interface SocialInterfaceAddBean {
	public abstract void CallBackPraiseState(String strstate);
}
