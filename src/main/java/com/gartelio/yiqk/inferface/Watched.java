/*
 * Declares the subject side of an observer pairing with WatcherListener: register, unregister, and
 * notify with an Object.
 */
package com.gartelio.yiqk.inferface;

public interface Watched {
	/*添加观察者*/
	public void add(WatcherListener watcherListener);   
	/*删除观察者*/
	public void remove(WatcherListener watcherListener); 
	/*通知观察者*/
	public void notifyWatcher(Object obj);              
}
