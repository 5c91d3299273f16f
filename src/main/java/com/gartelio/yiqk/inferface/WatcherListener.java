/*
 * Declares updateNotify, the method WatchedImplement calls on each registered listener with the
 * notified object.
 */
package com.gartelio.yiqk.inferface;

public interface WatcherListener {
	abstract void updateNotify(Object obj);
}
