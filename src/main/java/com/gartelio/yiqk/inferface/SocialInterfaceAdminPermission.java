/*
 * Declares adminPermission, which takes a CallBackAdminPermissionBL as its only argument.
 */
package com.gartelio.yiqk.inferface;

/**
* 名称：SocialInterfaceAdminPermission (判断是否有管理员权限)
*/
public interface SocialInterfaceAdminPermission {
	public abstract void adminPermission(CallBackAdminPermissionBL calAdminPerBol);
}
