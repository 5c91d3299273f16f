/*
 * Declares one callback, defaultlistener, that takes no arguments and returns nothing.
 */
package com.gartelio.yiqk.inferface;

public interface DefaultListener {
	abstract void defaultlistener();
}
