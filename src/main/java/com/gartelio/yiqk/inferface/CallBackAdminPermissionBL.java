/*
 * Declares a callback that receives a string array together with a boolean.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：CallBackAdminPermissionBL(是否管理员权限回调)
*/
public interface CallBackAdminPermissionBL {
	abstract void boolCBAP(String[] str,boolean boolTF);
}
