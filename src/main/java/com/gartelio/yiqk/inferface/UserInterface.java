/*
 * Declares an onItemClick callback carrying a position and a state string.
 */
package com.gartelio.yiqk.inferface;

public interface UserInterface {
	public abstract void onItemClick(int position,String state);
}
