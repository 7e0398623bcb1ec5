/*
 * Keeps downloaded URL content as files under the app's files directory, each named by the MD5 of
 * its URL. GetResource serves the file while it is younger than the given expiry. Otherwise it
 * downloads again into a temp file and renames that over the cache file. getDrawableFromURL adds a
 * fixed expiry and bitmap decoding on top.
 */
package com.zs.bbg.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 按url缓存网络资源：内容保存在 files/cache/<url的MD5>.body，
 * 未过期时直接读文件，否则重新下载
 */
public class CacheMgr {
	// 缓存目录，位于程序的files目录下
	public static String cacheFolder = "/cache/";

	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIME_OUT = 20000;

	/**
	 * 取url对应的内容
	 * 
	 * @param expireSeconds
	 *            缓存有效期（秒），0表示总是重新下载
	 * @return 缓存文件的输入流，取不到时为null
	 */
	public static InputStream GetResource(String url, long expireSeconds, Context context) {
		File body = getFileFromCache(context, url);
		// For example, expireSeconds 60 and a file written 30000 ms ago give 30000 < 60000, so the
		// file is served. If opening it fails, the code falls through to a download.
		if (body.exists() && System.currentTimeMillis() - body.lastModified() < expireSeconds * 1000) {
			try {
				return new FileInputStream(body);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HttpURLConnection conn = null;
		File temp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// Any status other than 200 returns null, and a failed download never falls back to an
			// expired file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			body.getParentFile().mkdirs();
			// 先写临时文件再改名，同一url的并发下载不会读到写了一半的文件
			temp = File.createTempFile(body.getName(), ".tmp", body.getParentFile());
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			if (!temp.renameTo(body)) {
				return null;
			}
			return new FileInputStream(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// After a successful rename the temp path no longer exists, so this delete only
			// removes leftovers from failed downloads.
			if (temp != null) {
				temp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Reads to the end in 4096-byte chunks; the stream is not closed here.
	 */
	public static byte[] InputStream2Byte(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}

	/**
	 * url的MD5，作为缓存文件名
	 */
	public static String shortUrl(String url) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// The mask turns a negative byte such as -1 into 255, printed as "ff"; the 16
				// digest bytes give 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * url对应的缓存文件（可能还不存在）
	 */
	public static File getFileFromCache(Context context, String url) {
		// cacheFolder is a mutable public static, so changing it moves every later lookup.
		return new File(context.getFilesDir().getAbsolutePath() + cacheFolder + shortUrl(url) + ".body");
	}

	/**
	 * 取url的图片，取不到时为null。需在工作线程调用
	 */
	public static Drawable getDrawableFromURL(String url, Context context) {
		// 2592000 seconds is 30 days.
		InputStream is = GetResource(url, 2592000L, context);
		if (is == null) {
			return null;
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// decodeStream returns null for data it cannot decode, which also gives a null result
			// here.
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
