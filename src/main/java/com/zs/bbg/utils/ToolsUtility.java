/*
 * Reads store id lists kept in Preferences as comma-separated text, and prepares the app's image
 * directory.
 */
package com.zs.bbg.utils;

import android.content.Context;

import com.zs.bbg.data.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 本地保存的门店设置和启动图目录
 */
public class ToolsUtility {

	/**
	 * 确保启动图目录（程序数据目录下的img）存在
	 */
	public static void iniImg(Context context) {
		// The parent of the files directory is the app's private data directory, so img sits
		// beside files.
		File dir = new File(context.getFilesDir().getParentFile(), "img");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static ArrayList<String> getStoreIDFromLocal() {
		return split(Preferences.getStoreIds());
	}

	public static ArrayList<String> getSubjectStoreIDFromLocal() {
		return split(Preferences.getSubjectStoreIds());
	}

	public static ArrayList<String> getGroupStoreIDFromLocal() {
		return split(Preferences.getGroupStoreIds());
	}

	public static ArrayList<String> getGiftStoreIDFromLocal() {
		return split(Preferences.getGiftStoreIds());
	}

	public static ArrayList<String> getFundStoreIDFromLocal() {
		return split(Preferences.getFundStoreIds());
	}

	// 逗号分隔的门店id，未保存时为null
	private static ArrayList<String> split(String ids) {
		if (ids == null || "".equals(ids)) {
			// Nothing saved gives null rather than an empty list, so callers must check for null.
			return null;
		}
		// Copied into an ArrayList because Arrays.asList is fixed-size; split drops trailing
		// empties, so "12,34," yields [12, 34].
		return new ArrayList<String>(Arrays.asList(ids.split(",")));
	}
}
