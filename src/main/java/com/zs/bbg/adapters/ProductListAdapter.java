/*
 * Shows a list whose first row is a text block and whose other rows each show one product picture,
 * stretched to the full screen width. The constructor reads the screen size once. getView then
 * either sets the text or passes the picture URL to asynLoadBigImageRelativeLayout. That method
 * tags the ImageView with the URL, so a picture that arrives late only lands in a view still
 * waiting for that URL.
 */
package com.zs.bbg.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.ECProductPicVo;

import java.util.List;

/**
 * 描述：商品列表的主页显示列表
 */
public class ProductListAdapter extends BaseAdapter{

	private FragmentActivity fragmentActivity;
	private LayoutInflater inflater;
	private List<ECProductPicVo> ecProductPicVos;
	private String content;

	private AsyncImageLoader imageLoader;
	/**
	 * Reassigned on every getView call to the holder of the row being bound; it carries nothing
	 * from one row to the next.
	 */
	private ViewHolder viewHolder;
	// 屏幕宽
	private int screenWidth;
	// 屏幕高
	private int screenHeight;

	public ProductListAdapter(FragmentActivity fragmentActivity, LayoutInflater inflater, String content,
			List<ECProductPicVo> ecProductPicVos) {
		super();
		// Measured once at construction; every loaded picture is later sized to this width.
		DisplayMetrics d = new DisplayMetrics();
		fragmentActivity.getWindowManager().getDefaultDisplay().getMetrics(d);
		this.screenWidth = d.widthPixels;
		this.screenHeight = d.heightPixels;
		this.fragmentActivity = fragmentActivity;
		this.inflater = inflater;
		this.content = content;
		this.ecProductPicVos = ecProductPicVos;
		imageLoader = new AsyncImageLoader(fragmentActivity);
	}

	/**
	 * For example, three pictures give four rows: text at 0 and pictures at 1 to 3, which is why
	 * getView reads index position-1.
	 */
	public int getCount() {
		// 第一行显示文字内容，其余行显示图片
		return ecProductPicVos.size() + 1;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_list = (TextView) convertView.findViewById(R.id.tv_list);
			viewHolder.iv_list = (ImageView) convertView.findViewById(R.id.iv_list);
			viewHolder.ly_list = (RelativeLayout) convertView.findViewById(R.id.ly_list);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled view may have served the other row kind, so both branches set the visibility
		// of both views.
		if (position == 0) {
			viewHolder.tv_list.setVisibility(View.VISIBLE);
			viewHolder.iv_list.setVisibility(View.GONE);
			viewHolder.tv_list.setText(content);
		} else {
			viewHolder.tv_list.setVisibility(View.GONE);
			viewHolder.iv_list.setVisibility(View.VISIBLE);
			asynLoadBigImageRelativeLayout(imageLoader, viewHolder.ly_list, viewHolder.iv_list,ecProductPicVos.get(position-1).getBigUrl(), R.drawable.default_picture,position);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_list;
		private ImageView iv_list;
		private RelativeLayout ly_list;
	}
	/**
	 * 进行全屏滚动的异步载图，包含对图片的按比列放大或者缩小
	 * @param imageLoader
	 * @param parentView
	 * @param imageView
	 * @param imageUrl
	 * @param drawId
	 * @param position
	 */
	public void asynLoadBigImageRelativeLayout( AsyncImageLoader imageLoader,final View parentView,final ImageView imageView,
			String imageUrl, final int drawId,final int position) {
		// findViewWithTag in the callback matches on this URL; if the row was recycled and
		// re-tagged with another URL, the lookup returns null and the late picture is dropped.
		imageView.setTag(imageUrl);
		Drawable drawable = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
							int picWidth = bitmap.getWidth();
							int picHeight = bitmap.getHeight();
							if (picWidth != 0) {
								// Keeps the aspect ratio at screen width: screen 1080 and bitmap
								// 540x810 give 1080*810/540 = 1620; the integer division
								// truncates, and the zero-width check avoids dividing by zero.
								int shieldHeight = (screenWidth * picHeight)/picWidth;
								imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,shieldHeight));
							}
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null return is treated as not yet available: the placeholder is shown unless drawId is
		// zero or less, and the picture is left to the callback above.
		if (drawable == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			int picWidth = bitmap.getWidth();
			int picHeight = bitmap.getHeight();
			if (picWidth != 0) {
				int shieldHeight = (screenWidth * picHeight)/picWidth;
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,shieldHeight));
			}
			imageView.setImageDrawable(drawable);
		}
	}	
}
