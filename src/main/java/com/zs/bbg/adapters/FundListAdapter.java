/*
 * Lists funds with a picture, name, value and status badge. The constructor substitutes an empty
 * list for null, so getCount then returns 0. getView reuses row views through a tagged ViewHolder,
 * binds the text, and picks the badge by matching the status string against three fixed values.
 * asynLoadImage tags the picture with its URL and shows a cached image or a placeholder. Its
 * callback finds the view again by that tag inside MyListView.
 */
package com.zs.bbg.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.FundActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.FundVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;

public class FundListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private FundActivity activity;
	private AsyncImageLoader imageLoader;
	private MyListView myListView;
	private List<FundVo> funds;

	public FundListAdapter(final FundActivity activity, MyListView myListView, ArrayList<FundVo> funds) {
		this.activity = activity;
		this.myListView = myListView;

		layoutInflater = LayoutInflater.from(activity);
		// A null list becomes an empty one, so getCount and getView never touch null.
		if (funds != null) {
			this.funds = funds;
		} else {
			this.funds = new ArrayList<FundVo>();
		}
		// The loader is built from the activity's mContext field rather than from the activity
		// itself.
		imageLoader = new AsyncImageLoader(activity.mContext);
	}

	public int getCount() {
		return funds.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_fund_item, null);
			viewHolder = new ViewHolder();
			viewHolder.fundPic = (ImageView) convertView.findViewById(R.id.fund_item_pic);
			viewHolder.fundName = (TextView) convertView.findViewById(R.id.fund_item_name);
			viewHolder.fundValue = (TextView) convertView.findViewById(R.id.fund_item_value);
			viewHolder.fundStatus = (ImageView) convertView.findViewById(R.id.fund_item_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Row data is read by position straight from the list given to the constructor.
		FundVo fundVo = funds.get(position);
		asynLoadImage(imageLoader, myListView, viewHolder.fundPic, fundVo.getPic(), R.drawable.default_picture);
		viewHolder.fundName.setText(fundVo.getName());
		viewHolder.fundValue.setText(fundVo.getFundValue());

		// Calling equals on the literal means a null status matches nothing. Any unmatched status
		// sets no badge, so the badge view keeps its previous image.
		if ("进行中".equals(fundVo.getStatus())) {
			viewHolder.fundStatus.setImageResource(R.drawable.subject_ing);
		} else if ("将进行".equals(fundVo.getStatus())) {
			viewHolder.fundStatus.setImageResource(R.drawable.subject_going);
		} else if ("已结束".equals(fundVo.getStatus())) {
			viewHolder.fundStatus.setImageResource(R.drawable.subject_end);
		}

		return convertView;
	}

	private ViewHolder viewHolder;

	private class ViewHolder {
		private ImageView fundPic;
		private TextView fundName;
		private TextView fundValue;
		private ImageView fundStatus;
	}

	private void asynLoadImage(AsyncImageLoader imageLoader, final View parentView, ImageView imageView, String imageUrl, int drawId) {

		// The URL tag lets the callback find this view later, and a view rebound to another URL is
		// missed.
		imageView.setTag(imageUrl);

		/**
		 * 异步加载图片，若没有缓存则用此方法
		 */
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					// Downloaded pictures are stretched to fill the view with FIT_XY.
					imageViewByTag.setScaleType(ImageView.ScaleType.FIT_XY);

					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});

		// 从缓存里读
		if (cachedImage == null) {
			if (drawId > 0) {
				// The placeholder uses CENTER_INSIDE so it is not stretched. Scale type is set on
				// every path because a recycled view keeps the last one set.
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageDrawable(cachedImage);
		}
	}

}
