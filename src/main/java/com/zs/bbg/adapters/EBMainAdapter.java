/*
 * Lists stores as rows of one full-width theme image, taken from the store list inside an
 * ECStoresVo. getView reuses rows through a tagged ViewHolder and passes each image to
 * asynLoadBigImageRelativeLayout. That method tags the ImageView with its URL, then shows either a
 * cached drawable or a placeholder. When a download finishes, the callback looks the view up again
 * inside the ListView by that URL tag. In both paths the image width is set to the activity's
 * screenWidth, and the height is scaled to keep the bitmap's aspect ratio.
 */
package com.zs.bbg.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zs.bbg.R;
import com.zs.bbg.activitys.EBMainActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.ECStoreVo;
import com.zs.bbg.vo.ECStoresVo;

import java.util.List;

public class EBMainAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private EBMainActivity activity;
	private AsyncImageLoader imageLoader;
	/**
	 * 需要做异步加载
	 */
	private ListView myListView;

	private List<ECStoreVo> data;

	public EBMainAdapter(final EBMainActivity activity, ListView listView, ECStoresVo ecStoresVo) {
		this.activity = activity;
		this.myListView = listView;

		layoutInflater = LayoutInflater.from(activity);
		// The store list is read once here, and getCount and getView index into it.
		data = ecStoresVo.getStores();
		imageLoader = new AsyncImageLoader(activity);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_eb_main_item, null);

			viewHolder = new ViewHolder();

			viewHolder.themeView = (ImageView) convertView.findViewById(R.id.theme_pic);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every bind requests the image again for this row's URL; the loader answers with a cached
		// drawable or later through the callback.
		asynLoadBigImageRelativeLayout(imageLoader, myListView, viewHolder.themeView, data.get(position).getThemePic(),
				R.drawable.default_picture);
		return convertView;
	}

	/**
	 * Holder of the row being bound, reassigned on each getView call.
	 */
	private ViewHolder viewHolder;

	private class ViewHolder {
		private ImageView themeView;
	}

	private void asynLoadBigImageRelativeLayout(AsyncImageLoader imageLoader, final View parentView, ImageView imageView, String imageUrl, int drawId) {

		// The URL tag lets the callback find the view later. If the row has been rebound to
		// another URL, the lookup misses it and the stale image is not applied.
		imageView.setTag(imageUrl);

		/**
		 * 异步加载图片，若没有缓存则用此方法
		 */
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					// The drawable is read as a BitmapDrawable to get its pixel size.
					Bitmap b = ((BitmapDrawable) imageDrawable).getBitmap();

					int picWidth = b.getWidth();
					int picHeight = b.getHeight();

					// 根据宽度计算真实的高度
					if (picWidth != 0) {
						// Multiplying before dividing keeps integer precision: on a 1080-wide
						// screen a 600x300 bitmap gives 300*1080/600 = 540. A zero width skips
						// resizing and avoids division by zero.
						int picShowHeight = picHeight * (activity.screenWidth) / picWidth;
						imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(activity.screenWidth, picShowHeight));
					}

					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});

		// 从缓存里读
		if (cachedImage == null) {
			// Resource ids are positive. A drawId of 0 or less sets no placeholder, so the view
			// keeps whatever image it showed before.
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			// A cache hit is sized at once with the same formula as the callback.
			Bitmap b = ((BitmapDrawable) cachedImage).getBitmap();

			int picWidth = b.getWidth();
			int picHeight = b.getHeight();
			// 根据宽度计算真实的高度
			if(picWidth != 0){
				int picShowHeight = ((picHeight * activity.screenWidth) / picWidth);
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(activity.screenWidth, picShowHeight));
			}

			imageView.setImageDrawable(cachedImage);
		}
	}

}
