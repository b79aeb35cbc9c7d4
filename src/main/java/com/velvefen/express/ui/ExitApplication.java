/*
 * A lazily created singleton that forwards add and remove to AppManager, so pages registered here
 * share the stack that BaseAty uses. Exit closes every tracked activity and then kills the app
 * process.
 */
package com.velvefen.express.ui;

import android.app.Activity;

import com.milatec.frame.tool.AppManager;

/**
 * 退出程序：与 AppManager 共用一个 Activity 栈
 */
public class ExitApplication {
	private static ExitApplication instance;

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		AppManager.getInstance().addActivity(activity);
	}

	public void removeActivity(Activity activity) {
		AppManager.getInstance().removeActivity(activity);
	}

	/** 关闭所有页面并结束程序 */
	public void exit_OnClickListener() {
		AppManager.getInstance().killAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
