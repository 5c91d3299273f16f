/*
 * Declares an item-click callback that receives a group index and a child index.
 */
package com.gartelio.yiqk.inferface;

public interface MyOnItemClick {
	void onItemClick(int groupposition,int childposition);
}
