/*
 * Declares two callbacks, updataList and enddataList, each handed an ArrayList of
 * MobileContactsBean entries.
 */
package com.gartelio.yiqk.inferface;

import com.gartelio.yiqk.model.MobileContactsBean;

import java.util.ArrayList;

public interface ContactListInterface {
	 /* 更新数据 */
	void updataList(ArrayList<MobileContactsBean> linkmanlist);
	/* 更新数据结束 */
	void enddataList(ArrayList<MobileContactsBean> linkmanlist);
}
