/*
 * Base for the app's screens: on creation it caches the application object, the screen size and a
 * "widthxheight" string, and registers with ExitApplication so a later exit can finish it,
 * unregistering in onDestroy. Subclasses supply initViews and initData and call them themselves.
 * Helpers cover toasts, confirm dialogs, starting screens, raising and restoring the music volume
 * around voice playback, and loading remote images through AsyncImageLoader, where each ImageView
 * is tagged with its URL so the callback finds the right view.
 */
package com.zs.bbg.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zs.bbg.common.AsyncImageLoader;

/**
 * 所有界面的基类：全局对象、屏幕尺寸和常用的提示、图片加载方法。
 * 子类在setContentView之后自己调用initViews和initData。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public GlobalApplication app;
	public Context mContext;
	// 屏幕宽高（像素）
	public int screenWidth;
	protected int screenHeight;
	// 屏幕分辨率，如"720x1280"
	protected String screen_pixels;

	private AudioManager audioManager;
	// 音量最大化之前的音乐音量
	private int baseVolumn = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GlobalApplication) getApplication();
		mContext = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screen_pixels = screenWidth + "x" + screenHeight;
		// Paired with removeActivity in onDestroy; ExitApplication.exit finishes every screen
		// still registered.
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 确认对话框，cancel为null时"取消"只关闭对话框
	 */
	public void showConfirm(String title, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel).create().show();
	}

	public void gotoActivity(Bundle extras, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/**
	 * 播放语音前把音乐音量调到最大
	 */
	public void setVolumnMax() {
		// The AudioManager is fetched on first use and then reused; setVolumnBase does nothing
		// until it exists.
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		baseVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	/**
	 * 播放结束后恢复原来的音量
	 */
	public void setVolumnBase() {
		// -1 marks that nothing is saved, so the volume is restored once per setVolumnMax and a
		// call without a prior raise does nothing.
		if (audioManager != null && baseVolumn >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, baseVolumn, 0);
			baseVolumn = -1;
		}
	}

	/**
	 * 异步加载图片：以url作为tag，图片到达时在parentView中按tag找回控件。
	 * 没有缓存且drawId大于0时先显示默认图。
	 */
	public void asynLoadImage(AsyncImageLoader imageLoader, final View parentView, ImageView imageView,
			String imageUrl, int drawId) {
		// The tag links this view to its URL; if the view is reused for another URL before the
		// download ends, findViewWithTag(imageUrl) no longer finds it and the late image is
		// dropped.
		imageView.setTag(imageUrl);
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// A non-null return means the image was cached and is shown at once; otherwise the
		// callback fills it in later, and a drawId of 0 or less leaves the current image in place.
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setImageDrawable(cachedImage);
		}
	}

	/**
	 * 异步加载图片，控件宽度为width，高度按图片比例
	 */
	public void asynLoadImage(AsyncImageLoader imageLoader, final View parentView, ImageView imageView,
			String imageUrl, int drawId, final int width) {
		imageView.setTag(imageUrl);
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					fitWidth(imageViewByTag, imageDrawable, width, false);
				}
			}
		});
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			fitWidth(imageView, cachedImage, width, false);
		}
	}

	/**
	 * 异步加载大图，宽度为屏幕宽度，高度按图片比例
	 */
	public void asynLoadBigImage(AsyncImageLoader imageLoader, View parentView, ImageView imageView,
			String imageUrl, int drawId) {
		asynLoadImage(imageLoader, parentView, imageView, imageUrl, drawId, screenWidth);
	}

	/**
	 * 同asynLoadBigImage，控件在RelativeLayout中
	 */
	public void asynLoadBigImageRelativeLayout(AsyncImageLoader imageLoader, final View parentView,
			ImageView imageView, String imageUrl, int drawId) {
		// Same flow as the sized asynLoadImage, but the view gets new RelativeLayout params sized
		// to the screen width.
		imageView.setTag(imageUrl);
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					fitWidth(imageViewByTag, imageDrawable, screenWidth, true);
				}
			}
		});
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			fitWidth(imageView, cachedImage, screenWidth, true);
		}
	}

	// 按宽度等比缩放显示图片，例如640x320的图片宽720时高360
	private void fitWidth(ImageView imageView, Drawable drawable, int width, boolean relative) {
		// Assumes the drawable is a BitmapDrawable, since it is cast to one to read the pixel
		// size.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int picWidth = bitmap.getWidth();
		// A zero-width bitmap skips resizing and only sets the drawable, avoiding a division by
		// zero.
		if (picWidth != 0) {
			// Integer division truncates: width 720 for a 333x100 image gives 72000 / 333 = 216.
			int picShowHeight = width * bitmap.getHeight() / picWidth;
			if (relative) {
				// Replaces the params outright, so any rules the view had in its RelativeLayout
				// are dropped.
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, picShowHeight));
			} else {
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				// A view not yet attached may have no params, so fresh ones are made; otherwise
				// the existing params are edited, keeping their type and other settings.
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(width, picShowHeight);
				} else {
					lp.width = width;
					lp.height = picShowHeight;
				}
				imageView.setLayoutParams(lp);
			}
		}
		imageView.setImageDrawable(drawable);
	}
}
