/*
 * Process-wide singleton that tracks live activities so the app can close them all and then end
 * its own process.
 */
package com.zs.bbg.global;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时全部关闭
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public synchronized static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有界面并结束进程
	 */
	public void exit() {
		// Iterates over a copy so removeActivity calls made while screens finish cannot disturb
		// the loop.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
		// Kills the process right after requesting the finishes.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
