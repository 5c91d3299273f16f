/*
 * Declares a remove callback that gets a position plus cid, status and title strings.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：SocialInterfaceCallBackDeleteItem2(删除列表项回调)
*/
public interface SocialInterfaceCallBackDeleteItem2 {
	public void remove(int position,String cid,String status,String title);

}
