/*
 * Declares remove, a callback that receives the position of a list item.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：SocialInterfaceCallBackDeleteItem(删除列表项回调)
*/
public interface SocialInterfaceCallBackDeleteItem {
	public void remove(int position);

}
