/*
 * Storage path helpers: a cached external storage root, directory creation that drops its errors,
 * and a camera-folder path for new UUID-named JPEG files.
 */
package com.zs.bbg.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class FileUtil {
	
	
	/**
	 * 获取SD卡的根目录，末尾带"/";
	 */
	public static String SDCardPath;
	
	public static String getSDCardPath(){
		// Computed on the first call only; a later change in mount state is not reflected.
		if(SDCardPath == null){
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
			if(sdCardExist){
				SDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			} else {
				SDCardPath = "/sdcard/";
			}
		}
		return SDCardPath;
	}
	

	/**
	 * 创建文件的目录
	 * @param path 文件路径
	 */
	public static void mkDir(String path) {
		mkDir(new File(path));
	}

	/**
	 * 创建文件的目录
	 * @param dir 文件的目录对象
	 */
	public static void mkDir(File dir) {
		// Every exception, including the IOExceptions thrown below, is caught and dropped, so
		// callers get no signal and must check the directory themselves.
		try {
			if (dir.exists()) {
				if (!dir.isDirectory()) {
					String message = "File " + dir + " exists"
							+ " and is not a directory. "
							+ "Unable to create directory.";
					throw new IOException(message);
				}
			} else {
				// mkdirs can return false when the directory appeared in the meantime, so
				// isDirectory is checked before treating that as a failure.
				if (!dir.mkdirs() && !dir.isDirectory())
					throw new IOException("Unable to create directory " + dir);
			}
		} catch (Exception e) {

		}

	}
	

	public static boolean SDCardExists() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); 
	}

	/**
	 * 获取系统的相册目录
	 * @param context 上下文
	 * @return
	 */
	public static String getGalleryPath(Context context) {
		String Gallerypath = null;
		if (SDCardExists()) {
			Gallerypath = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
		} else {
			Gallerypath = "/system/DCIM/Camera";
		}
		File cameraFolder = new File(Gallerypath);
		// When the folder is missing, this call creates it but returns the app cache directory;
		// later calls return the camera folder once it exists.
		if (!cameraFolder.exists() || !cameraFolder.isDirectory()) {//判断目录是否存在，是否是目录
			//不存在则创建
			cameraFolder.mkdirs();
			Gallerypath = context.getCacheDir().toString();
		}
		return Gallerypath;	
	}

	/**
	 * 生成相册中的图片文件路径
	 * @param context 上下文
	 * @return 文件路径
	 */
	public static String generateGalleryFileName(Context context){
		return getGalleryPath(context) + "/" + UUID.randomUUID().toString() + ".jpg";
	}
	
}
