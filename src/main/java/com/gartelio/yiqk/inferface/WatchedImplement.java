/*
 * Keeps registered WatcherListener objects in an ArrayList and, on notifyWatcher, calls
 * updateNotify on each in the order they were added, passing the same object to all.
 */
package com.gartelio.yiqk.inferface;

import java.util.ArrayList;
import java.util.List;

public class WatchedImplement implements Watched{
	/*装载观察者的集合*/
    private List<WatcherListener> list=new ArrayList<WatcherListener>();   
	@Override
	public void add(WatcherListener wl) {
	 
		// There is no duplicate check, so adding one listener twice makes it receive every
		// notification twice.
		list.add(wl);
	}
	@Override
	public void  remove(WatcherListener wl) {
		// ArrayList.remove(Object) drops only the first entry equal to wl, and leaves the list
		// unchanged if wl was never added.
		list.remove(wl);
		
	}
	@Override
	public void  notifyWatcher(Object obj) {
		// A listener must not add or remove watchers from inside updateNotify, since changing the
		// ArrayList during this for-each loop throws ConcurrentModificationException.
		for(WatcherListener tmp:list){
			tmp.updateNotify(obj);
		}
		
	}
	

}
