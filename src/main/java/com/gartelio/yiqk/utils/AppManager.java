/*
 * Keeps a static stack of open activities, pushed by addActivity and removed as they are finished
 * through this class.
 */
package com.gartelio.yiqk.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 栈管理：打开的界面依次入栈，用于关闭单个、某类或全部界面以及退出应用
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 栈顶（最后加入）的 Activity，栈空时为 null */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 结束栈顶的 Activity */
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			// Removed before finish, so the loops below see the stack shrink by one each call;
			// finish is skipped if the activity is already finishing.
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束指定类的所有 Activity */
	public void finishActivity(Class<?> cls) {
		// Iterates a copy because finishActivity removes from the live stack; the class must match
		// exactly, so subclasses are left open.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** 退出应用：关闭全部界面并结束进程 */
	public void AppExit(Context context) {
		finishAllActivity();
		// Runs after every activity is finished, then ends the process; the context argument is
		// not used.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
