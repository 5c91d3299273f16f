package com.gartelio.yiqk.inferface;

/**
* 名称：SocialInterfaceCallBackReplyCommentUser(回复评论加载input方法)
*/
public interface SocialInterfaceCallBackReplyCommentUser {
	/**
	 * 回复评论方法
	 * @param commentId  回复评论ID
	 * @param name       回复评论人名字
	 * @param strHint    回复评论hint文字显示
	 */
	public abstract void replyComment(String commentId,String name,String strHint);
}
