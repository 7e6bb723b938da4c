/*
 * Keeps the one Application instance for static access. On start it sets up the image loader and
 * ActiveAndroid. It also holds the list of open activities, which exit() finishes before it kills
 * the process.
 */
package com.briririx.takeauto;

import android.app.Activity;
import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：保存实例，初始化图片加载与本地数据库，管理打开的Activity
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the library setup runs, so getInstance() returns null only until this
		// onCreate has begun.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ActiveAndroid.initialize(this);
	}

	/** 加入Activity集合 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 移出Activity集合 */
	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有Activity并结束应用 */
	public void exit() {
		// Activities that are already finishing are skipped, so finish() is called at most once
		// per activity.
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		// The list is emptied before the kill, so it drops every activity reference even though
		// the process ends next.
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
