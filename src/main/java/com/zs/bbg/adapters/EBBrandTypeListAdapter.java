/*
 * Shows one full-width theme image per store in a list. getView reuses a holder from the recycled
 * row's tag and passes the store's image URL to a loader. A cached image is applied at once;
 * otherwise a placeholder shows until the loader's callback finds the view by its URL tag. Either
 * way, the image view is resized to the screen width with its height kept in proportion.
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
import com.zs.bbg.activitys.brand.EBBrandTypeListActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.ECStoreVo;
import com.zs.bbg.vo.ECStoresVo;

import java.util.List;

/**
 * 功能描述：精品商城品牌分类列表显示
 * 
 */
public class EBBrandTypeListAdapter extends BaseAdapter {
	
	/**
	 * Searched by tag when a download completes, to find the row still showing that URL.
	 */
	private ListView myListView;
	private LayoutInflater layoutInflater;
	private EBBrandTypeListActivity activity;
	/**
	 * Stores taken from the given wrapper; this list must be non-null, since getCount reads its
	 * size.
	 */
	private List<ECStoreVo> data;
	private ViewHolder viewHolder;
	private AsyncImageLoader imageLoader;
	
	public EBBrandTypeListAdapter(EBBrandTypeListActivity activity,ListView myListView,ECStoresVo ecStoresVo){
		this.activity = activity;
		this.myListView = myListView;
		this.layoutInflater = LayoutInflater.from(activity);
		this.data = ecStoresVo.getStores();
		this.imageLoader = new AsyncImageLoader(activity);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or distinct id is exposed; rows are built from data by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_eb_main_item, null);
			viewHolder = new ViewHolder();
			viewHolder.themeView = (ImageView) convertView.findViewById(R.id.theme_pic);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The placeholder resource is passed so that a row with no cached image shows it instead
		// of the image its recycled view last held.
		asynLoadBigImageRelativeLayout(imageLoader, myListView, viewHolder.themeView, data.get(position).getThemePic(), R.drawable.default_picture);
		return convertView;
	}

	
	private void asynLoadBigImageRelativeLayout(AsyncImageLoader imageLoader, View parentView, ImageView imageView, String imageUrl, final int drawId){
		// The URL itself is the tag, so rows with the same URL share a tag, and the lookup by tag
		// returns only the first match.
		imageView.setTag(imageUrl);

		Drawable cachedImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// The lookup uses the callback's own imageUrl parameter, so the loader
						// must report the same URL that was requested.
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							Bitmap d = ((BitmapDrawable)imageDrawable).getBitmap();
							int picWidth = d.getWidth();
							int picHeight = d.getHeight();

							if (picWidth != 0){
								// For example, a 720-pixel screen and a 360x200 bitmap give a
								// height of 720*200/360 = 400.
								int picShowHeight = activity.screenWidth * picHeight / picWidth;
								imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(activity.screenWidth, picShowHeight));
							}
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			// A cached image is scaled to full screen width keeping the aspect ratio, as in the
			// callback.
			Bitmap b = ((BitmapDrawable)cachedImage).getBitmap();
			if (b.getWidth() != 0){
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(activity.screenWidth, activity.screenWidth * b.getHeight() / b.getWidth()));
			}
			imageView.setImageDrawable(cachedImage);
		}
	}

	/**
	 * Caches the row's only view so that recycled rows skip the lookup.
	 */
	private class ViewHolder {
		private ImageView themeView;
	}

}
