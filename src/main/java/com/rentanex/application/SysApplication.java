/*
 * Keeps live activities in one list so exit() can finish all of them and check() can tell whether
 * a gesture lock screen is already showing. An activity stays referenced here until removeActivity
 * or exit() runs.
 */
package com.rentanex.application;

import android.app.Activity;
import android.app.Application;

import com.rentanex.activity.GesturesPasswordActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the open screens so that exit() can finish them all (logout, gesture lock-out).
 */
public class SysApplication extends Application {

	/**
	 * True while a lock screen has been requested and not yet closed.
	 */
	public static boolean isLock = false;

	private static SysApplication instance;

	private List<Activity> activities = new LinkedList<Activity>();

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (instance == null) {
			instance = this;
		}
	}

	public void addActivity(Activity activity) {
		// Duplicate adds are ignored, so calling addActivity twice for the same screen keeps a
		// single entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 是否已有手势锁屏界面
	 */
	public boolean check() {
		for (Activity activity : activities) {
			// A lock screen that is already finishing does not count, so a new one can be opened
			// while the old one closes.
			if (activity instanceof GesturesPasswordActivity && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		// The list is copied and cleared before finishing, so any removeActivity made while the
		// activities finish does not alter the list being iterated.
		List<Activity> list = new LinkedList<Activity>(activities);
		activities.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}
}
