/*
 * Classifies which kind of app is in the foreground by reading the top running task. It uses the
 * class name of that task's top activity and the package of its base activity, matched against
 * fixed substrings. getTopActType runs these checks in priority order and stores the result in
 * topAppType. Static helpers match the device name, debounce clicks and strip whitespace.
 */
package com.solreren.setting.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.solreren.setting.VideoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JgUtils {
	private static long lastClickTime = 0;

	private static JgUtils mJgUtils = null;
	private static final Object LOCK = new Object();
	private Context context;
	private ActivityManager am;
	public int topAppType = -1;

	public static final String SETTINGS_PACKAGE_NAME = "jmgo.setting";
	public static final String LAUNCHER_PACKAGE_NAME = "jmgo.launcher";
	public static final String LAUNCHER_3RD_PACKAGE_NAME = "com.mgtv.mgui";

	public static final int LAUNCHER_SETTINGS_TOP = 0;
	public static final int SIGNAL_SOURCE_TOP = 1;
	public static final int OTHER_TOP = 2;
	public static final int VEDIO_TOP = 3;
	public static final int LAUNCHER_3RD_TOP = 4;
	public static final int IMAGE_MUSIC_TOP = 5;


	/**
	 * One shared instance; the context from the first call is kept, and contexts passed later are
	 * ignored.
	 */
	public static JgUtils getJgUtilsInstances(Context context) {
		synchronized (LOCK) {
			if (mJgUtils == null) {
				mJgUtils = new JgUtils();
				mJgUtils.context = context;
			}
			return mJgUtils;
		}
	}

	public String getDisplayActivity() {
		if (am == null) {
			am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		// Returns an empty string when no task is reported, so every contains check built on it
		// comes out false.
		if (am.getRunningTasks(1) == null || am.getRunningTasks(1).size() == 0) {
			return "";
		}
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		// topActivity is what is on screen now, while getCurrentPackage uses baseActivity, the
		// task's root, so the two can come from different apps.
		return info.topActivity.getClassName();
	}

	public String getCurrentPackage() {
		if (am == null) {
			am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}
		if (am.getRunningTasks(1) == null || am.getRunningTasks(1).size() == 0) {
			return "";
		}
		ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
		return info.baseActivity.getPackageName();
	}

	public boolean isVideoTop() {
		String displayClass = getDisplayActivity();

		// Matching is by substring, so any class whose name contains PlayerActivity counts as
		// video.
		return (displayClass.contains("VideoPlayerActivity")
                || displayClass.contains("com.bobo.splayer")
                || displayClass.contains("QyPlayerActivity") 
                || displayClass.contains("JgPlayerAcivity")
                || displayClass.contains("PlayerActivity"));
	}

    /*
	 *浏览图片 and 音乐播放
	 */
	public boolean isImageAndMusicTop() {
		String displayClass = getDisplayActivity();
		return (displayClass.contains("ImageViewerActivity")
                || displayClass.contains("MusicPlayerActivity"));
	}

	public boolean isSignalTop() {
		String currentPackage = getCurrentPackage();
		return (currentPackage.contains("com.solreren.tv")
                || currentPackage.contains("com.mstar.tv.tvplayer.ui")
                || currentPackage.contains("com.amlogic.osdoverlay"));
	}

	public int getTopActType() {
		// The first match wins. For example, a launcher package whose top class contains
		// JgPlayerAcivity fails the launcher check; if it is not a signal source, isVideoTop then
		// gives VEDIO_TOP (3).
		topAppType = isLauncherTop() ? LAUNCHER_SETTINGS_TOP
                : isSignalTop() ? SIGNAL_SOURCE_TOP
                : isVideoTop() ? VEDIO_TOP
                : isImageAndMusicTop() ? IMAGE_MUSIC_TOP
				: is3rdHome() ? LAUNCHER_3RD_TOP
						: OTHER_TOP;

		return topAppType;
	}

	public boolean isLauncherTop() {
		String currentPackage = getCurrentPackage();
		String dispalyClass = getDisplayActivity();
		return (currentPackage.contains("jmgo.launcher")
                || currentPackage.contains("jmgo.setting") || currentPackage.contains("com.solreren.hotel"))
                && !dispalyClass.contains("JgPlayerAcivity");
	}

	public boolean is3rdLauncherTop() {
		String currentPackage = getCurrentPackage();
		return (currentPackage.contains("com.mgtv.mgui")
                || currentPackage.contains("com.solreren.simple_launcher"));
	}

	private boolean is3rdHome() {
		// Compares the current package with every package that answers the home intent.
		return getHomes().contains(getCurrentPackage());
	}

	private List<String> getHomes() {
		List<String> names = new ArrayList<>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	public void showStackTrace() {
		String nullString = null;
		try {
			// Dereferences null on purpose, so the caught NullPointerException prints the current
			// call stack.
			if (nullString.equals("adc")) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when Build.DEVICE contains any of the given strings; with no arguments the result is
	 * false.
	 */
	public static boolean isContains(String... strs) {
		boolean isContain = false;
		for (String str : strs) {
			if (android.os.Build.DEVICE.contains(str)) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	public static boolean isEquals(String... strs) {
		boolean isEquals = false;
		for (String str : strs) {
			if (android.os.Build.DEVICE.equals(str)) {
				isEquals = true;
				break;
			}
		}
		return isEquals;
	}

	/**
	 * 防止快速点击
	 *
	 * @param intervalTime (时间间隔)
	 */
	public static boolean isFastClick(int intervalTime) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// lastClickTime is static and shared by every caller, and a rejected click does not update
		// it. With intervalTime 500 and a click accepted at 1000 ms, a call at 1300 returns true,
		// while one at 1600 returns false and records 1600.
		if (lastClickTime > 0 && timeD < intervalTime) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public void showVideo(){
		Intent mIntent = new Intent(context, VideoActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The video screen is not started while a video player or a signal source is already in
		// front.
		if (!isVideoTop() && !isSignalTop()) {
			context.startActivity(mIntent);
		}
	}

	/**
	 * 当前语言是否为中文
	 */
	public Boolean isLocal(){
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if (language.contains("zh")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 去除string中的空格
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The \s* alternative matches any run of whitespace, so " a b\n" becomes "ab"; a null
			// input yields an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}


}
