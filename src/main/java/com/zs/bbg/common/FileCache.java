/*
 * Bitmap cache stubs: setBitmap always reports true and getBitmapForUrl always returns null.
 */
package com.zs.bbg.common;

import android.graphics.Bitmap;

public class FileCache {
	
	public FileCache(){
		
	}

	public static boolean setBitmap(String file_url,Bitmap bmp){
		return true;
	}
	
	public static Bitmap getBitmapForUrl(String file_url){
		return null;
	}
}
