package com.branozo.safety.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities opened so far, so that quitting can finish every one of them.
 */
public class ActivityList {

	private static List<Activity> list = new ArrayList<Activity>();

	public static void addList(Activity activity) {
		list.add(activity);
	}

	public static List<Activity> getList() {
		return list;
	}

	public static void removeActivity(int index) {
		list.remove(index);
	}

	/**
	 * 退出时结束所有已打开的页面
	 */
	public static void clearActivity() {
		for (Activity activity : list) {
			activity.finish();
		}
		list.clear();
	}
}
