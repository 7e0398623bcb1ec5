/*
 * Loads images by URL on background threads and caches them under soft references, so the garbage
 * collector may reclaim them under memory pressure. loadDrawable returns a still-live cached
 * drawable at once; otherwise it returns null and later hands the result, or null, to an
 * ImageCallback on the caller's thread through a Handler. The worker thread fetches a stream
 * through CacheMgr with a 30-day age limit and decodes it with loadImageFromUrl.
 */
package com.zs.bbg.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
	// SoftReference是软引用，是为了更好的为了系统回收变量
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Static, so each new loader replaces the context used by every instance; one must have been
	 * built before loadImageFromUrl runs.
	 */
	private static Context mContext;

	private int current_thread_count = 0;

	public AsyncImageLoader(Context context) {
		AsyncImageLoader.mContext = context;
	}

	/**
	 * Leaves imageCache null, so the loader must not be given more loadDrawable calls; workers
	 * still running skip their cache write through the null check.
	 */
	public synchronized void ClearCache() {
		for (String key : imageCache.keySet()) {
			SoftReference<Drawable> softReference = imageCache.get(key);
			Log.v("info", "recycle drawable");
			Drawable bp = softReference.get();
			if (bp != null) {
				bp.setCallback(null);
			}
			softReference.clear();
		}
		imageCache.clear();
		imageCache = null;
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// 如果缓存过就从缓存中取出数据
		synchronized (this) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				} else {
					// The drawable was reclaimed, so the stale entry is dropped and the image is
					// fetched again.
					imageCache.remove(imageUrl);
				}
			}
		}
		// A Handler built with no arguments binds to the calling thread's Looper, so loadDrawable
		// must run on a thread that has one, and the callback runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				current_thread_count--;
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		new Thread() {
			@Override
			public void run() {
				if (imageUrl != null) {
					Drawable drawable = loadImageFromUrl(imageUrl);
					if (drawable != null) {
						// Written from the worker thread while holding the lock used for reads.
						synchronized (AsyncImageLoader.this) {
							if (imageCache != null) {
								imageCache.put(imageUrl,
										new SoftReference<Drawable>(drawable));
							}
						}
					}
					// Sent even when decoding failed, so the callback must accept null; a null URL
					// gets no callback at all.
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}
		}.start();
		return null;
	}

	/**
	 * Static synchronized locks the class, so fetching and decoding run one at a time across all
	 * loaders.
	 */
	public synchronized static Drawable loadImageFromUrl(String url) {
		InputStream i = null;
		// 缓存有效期30天（秒）
		i = CacheMgr.GetResource(url, 2592000L, mContext);

		Drawable d = null;
		if (i == null) {
			return d;
		}
		try {
			// Streams reporting 512000 bytes or more available are skipped and give null.
			if (i.available() < 512000) {
				Bitmap b = BitmapFactory.decodeStream(i);
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				if (b != null) {
					// Setting the bitmap to the screen density keeps it from being scaled when
					// drawn.
					b.setDensity(dm.densityDpi);
					d = new BitmapDrawable(mContext.getResources(), b);
				} else {
					// bitmap failed
					return null;
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			Log.v("error url:", url);
			e.printStackTrace();
		} finally {
			try {
				if (i != null) {
					i.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
