/*
 * Shows a store's products two per row in two labelled sections, and opens product or full-list
 * screens on tap. The constructor pairs the first list into rows, records where the second list's
 * rows begin, then pairs the second list. getView uses that boundary to show a section header at
 * row 0 and at the boundary row. Each side of a row shows name, price, a struck-through old price
 * when it differs, sales count, and an image from the shared loader, whose callback finds its
 * target view by a per-row tag. Click listeners read the row index from the clicked view's tag,
 * which every bind rewrites.
 */
package com.zs.bbg.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.brand.EBBrandListDetailActivity;
import com.zs.bbg.activitys.brand.EBBrandMainActivity;
import com.zs.bbg.activitys.brand.EBListActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.EBListItemVo;
import com.zs.bbg.widgets.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：精品商城品牌详情页分类列表
 * 
 */
public class EBBrandMainCategoryAdapter extends BaseAdapter {

	/**
	 * One entry per displayed row, each a list of one or two products in left-then-right order.
	 */
	private List<List<EBListItemVo>> data;
	private LayoutInflater layoutInflater;
	private ViewHolder viewHolder;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * The list view searched by tag when an image arrives, to find the view that still wants it.
	 */
	private MyListView myListView;
	/**
	 * Index of the first row built from the second list; it equals the number of rows made from
	 * the first list.
	 */
	private int seperatorPosition;
	private EBBrandMainActivity activity;
	/**
	 * Passed, together with storeId, to the full-list screen opened from a header's link.
	 */
	private String title;
	/**
	 * Needed by the header link; when it is null or empty the link does nothing.
	 */
	private String storeId;
	
	
	private class ViewHolder {
		private TextView labelView;
		private ImageView leftpicView;
		private ImageView rightpicView;
		private TextView leftnameView;
		private TextView leftPriceView;
		private TextView leftOldPriceView;
		private TextView leftSalesNum;
		private TextView rightnameView;
		private TextView rightPriceView;
		private TextView rightOldPriceView;
		private TextView rightSalesNum;
		private RelativeLayout leftLayout;
		private RelativeLayout rightLayout;
		/**
		 * Header link that opens the full, sorted product list for its section.
		 */
		private TextView moreView;
	}

	public EBBrandMainCategoryAdapter(EBBrandMainActivity activity, MyListView myListView, List<EBListItemVo> hotEbListItemVos, List<EBListItemVo> normalEbListItemVos,String title,String storeId) {
		this.title = title;
		this.storeId = storeId;
		this.activity = activity;
		this.myListView = myListView;
		data = new ArrayList<List<EBListItemVo>>();
		// Items are taken in pairs starting at even indexes, and an odd last item gets a row of
		// its own. For example, five items give rows [0,1], [2,3] and [4], so seperatorPosition
		// becomes 3.
		for(int i = 0; i < hotEbListItemVos.size(); i++) {
			if(i%2 == 0) {
	    		List<EBListItemVo> tempEBListItemVos = new ArrayList<EBListItemVo>();
	    		tempEBListItemVos.add(hotEbListItemVos.get(i));
	    		if(i < hotEbListItemVos.size()-1) {
	    			tempEBListItemVos.add(hotEbListItemVos.get(i+1));
	    		}
				data.add(tempEBListItemVos);
			}
		}
		// Taken before the second list is appended, so it marks that section's first row; if the
		// first list is empty it is 0 and coincides with the first header.
		seperatorPosition = data.size();
		// Same pairing as above, applied to the second list and appended after the first section's
		// rows.
		for(int i = 0; i < normalEbListItemVos.size(); i++) {
			if(i%2 == 0) {
	    		List<EBListItemVo> tempEBListItemVos = new ArrayList<EBListItemVo>();
	    		tempEBListItemVos.add(normalEbListItemVos.get(i));
	    		if(i < normalEbListItemVos.size()-1) {
	    			tempEBListItemVos.add(normalEbListItemVos.get(i+1));
	    		}
				data.add(tempEBListItemVos);
			}
		}
		layoutInflater = LayoutInflater.from(activity);
		asyncImageLoader = new AsyncImageLoader(activity);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or distinct id is exposed; rows are read from data by position inside
		// this class.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.activity_eb_main_category_item, null);
			viewHolder = new ViewHolder();
			viewHolder.leftpicView = (ImageView) convertView.findViewById(R.id.left_pic);
			viewHolder.leftnameView = (TextView) convertView.findViewById(R.id.left_name);
			viewHolder.leftPriceView = (TextView) convertView.findViewById(R.id.left_price);
			viewHolder.leftOldPriceView = (TextView) convertView.findViewById(R.id.left_old_price);
			viewHolder.leftSalesNum = (TextView) convertView.findViewById(R.id.left_salesnum);
			viewHolder.rightpicView = (ImageView) convertView.findViewById(R.id.right_pic);
			viewHolder.rightnameView = (TextView) convertView.findViewById(R.id.right_name);
			viewHolder.rightPriceView = (TextView) convertView.findViewById(R.id.right_price);
			viewHolder.rightOldPriceView = (TextView) convertView.findViewById(R.id.right_old_price);
			viewHolder.rightSalesNum = (TextView) convertView.findViewById(R.id.right_salesnum);
			viewHolder.labelView = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.moreView = (TextView) convertView.findViewById(R.id.item_more);
			viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.left_layout);
			viewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Row 0 gets the first label and row seperatorPosition gets the second; when both are 0,
		// the first branch wins. Every other row hides the label and the link, since a recycled
		// row may still show them.
		if(position == 0) {
			viewHolder.labelView.setText("新品");
			viewHolder.moreView.setVisibility(View.VISIBLE);
			viewHolder.labelView.setVisibility(View.VISIBLE);
		} else if(position == seperatorPosition) {
			viewHolder.labelView.setText("热卖");
			viewHolder.moreView.setVisibility(View.VISIBLE);
			viewHolder.labelView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.moreView.setVisibility(View.GONE);
			viewHolder.labelView.setVisibility(View.GONE);
		}
		
		// The row index is stored on the view instead of being read from the captured parameter,
		// so the listener always uses the row the view currently shows.
		viewHolder.leftLayout.setTag(position);
		viewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				if(data.get(position)!=null){
					// The left product is always element 0 of its row.
					EBListItemVo ebListItemVo = data.get(position).get(0);
					Intent intent = new Intent(activity, EBBrandListDetailActivity.class);
					intent.putExtra("productId", ebListItemVo.getProductID());
					intent.putExtra("productName", ebListItemVo.getProductName());
					activity.startActivity(intent);
				}
			}
			
		});
		
		viewHolder.rightLayout.setTag(position);
		viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				if(data.get(position)!=null){
					// Element 1 exists only for full rows; for a single-item row the right side is
					// set INVISIBLE further below.
					EBListItemVo ebListItemVo = data.get(position).get(1);
					Intent intent = new Intent(activity, EBBrandListDetailActivity.class);
					intent.putExtra("productId", ebListItemVo.getProductID());
					intent.putExtra("productName", ebListItemVo.getProductName());
					activity.startActivity(intent);
				}
			}
			
		});

		viewHolder.moreView.setTag(position);
		viewHolder.moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a store id no list can be requested, so the tap is ignored.
				if(storeId == null || "".equals(storeId)) {
					return;
				}
				int position = (Integer)v.getTag();
				// Row 0 opens the list sorted by time. The link is visible only on row 0 and the
				// boundary row, so the other branch, which sorts by sales count, serves the
				// boundary row.
				if(position == 0) {
					Intent intent = new Intent(activity,EBListActivity.class);
					intent.putExtra("SortBy", "Time");
					intent.putExtra("title", title);
					intent.putExtra("StoreId", storeId);
					// The cast throws at runtime if the activity's category list is not
					// Serializable.
					intent.putExtra("storeCategory", (Serializable)activity.ecStoreCategoryVos);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,EBListActivity.class);
					intent.putExtra("SortBy", "SaledCount");
					intent.putExtra("title", title);
					intent.putExtra("StoreId", storeId);
					intent.putExtra("storeCategory", (Serializable)activity.ecStoreCategoryVos);
					activity.startActivity(intent);
				}
			}
			
		});
		
		// Each row holds one or two items. The loop fills the left side at index 0 and hides the
		// right side, then fills the right side at index 1 and shows both. A single-item row
		// therefore ends with an invisible right half that still takes up its space.
		if (data != null) {
			if (data.size()>0 && data.get(position) != null) {
				List<EBListItemVo> ebListItemVo = (List<EBListItemVo>) data.get(position);
				if(ebListItemVo.size() == 0) {
					viewHolder.leftLayout.setVisibility(View.GONE);
					viewHolder.rightLayout.setVisibility(View.GONE);
				} else {
					for(int i = 0; i < ebListItemVo.size(); i++) {
						if(i == 0) {
							EBListItemVo leftEbListItemVo = ebListItemVo.get(0);
							viewHolder.leftnameView.setText(leftEbListItemVo.getProductName());
							viewHolder.leftPriceView.setText("￥"+leftEbListItemVo.getPrice());
							// The old price is hidden but keeps its space when it equals the
							// price; otherwise it is shown struck through. A null price also takes
							// the shown branch.
							if(leftEbListItemVo != null
									&& leftEbListItemVo.getPrice()!=null
									&& leftEbListItemVo.getPrice().equals(leftEbListItemVo.getOldPrice())) {
								viewHolder.leftOldPriceView.setVisibility(View.INVISIBLE);
							} else {
								viewHolder.leftOldPriceView.setVisibility(View.VISIBLE);
								viewHolder.leftOldPriceView.setText(leftEbListItemVo.getOldPrice());
								viewHolder.leftOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							viewHolder.leftSalesNum.setText("销量"+leftEbListItemVo.getSalesNum()+"笔");
							// A tag such as "3left" ties the image to this row and side; if the
							// view is rebound to another row before the download ends, its tag
							// changes and the late image is dropped.
							asynLoadBigImageRelativeLayout(asyncImageLoader, myListView, viewHolder.leftpicView, leftEbListItemVo.getMainPic(), R.drawable.default_picture, position+"left");
							viewHolder.leftLayout.setVisibility(View.VISIBLE);
							viewHolder.rightLayout.setVisibility(View.INVISIBLE);
						} else if (i == 1) {
							EBListItemVo rightEbListItemVo = ebListItemVo.get(1);
							viewHolder.rightnameView.setText(rightEbListItemVo.getProductName());
							viewHolder.rightPriceView.setText("￥"+rightEbListItemVo.getPrice());
							if(rightEbListItemVo != null
									&& rightEbListItemVo.getPrice()!=null
									&& rightEbListItemVo.getPrice().equals(rightEbListItemVo.getOldPrice())) {
								viewHolder.rightOldPriceView.setVisibility(View.INVISIBLE);
								
							} else {
								viewHolder.rightOldPriceView.setVisibility(View.VISIBLE);
								viewHolder.rightOldPriceView.setText(rightEbListItemVo.getOldPrice());
								viewHolder.rightOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							}
							viewHolder.rightSalesNum.setText("销量"+rightEbListItemVo.getSalesNum()+"笔");
							
							// Same as for the left side, with a tag such as "3right".
							asynLoadBigImageRelativeLayout(asyncImageLoader, myListView, viewHolder.rightpicView, rightEbListItemVo.getMainPic(), R.drawable.default_picture, position+"right");
							viewHolder.leftLayout.setVisibility(View.VISIBLE);
							viewHolder.rightLayout.setVisibility(View.VISIBLE);
						} else {
							viewHolder.leftLayout.setVisibility(View.GONE);
							viewHolder.rightLayout.setVisibility(View.GONE);
						}
					}
				}
			} else {
				viewHolder.leftLayout.setVisibility(View.GONE);
				viewHolder.rightLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.leftLayout.setVisibility(View.GONE);
			viewHolder.rightLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 异步加载图片，宽度为屏幕一半
	 * 
	 * @param tag 用于查找对应的ImageView
	 */
	private void asynLoadBigImageRelativeLayout(AsyncImageLoader imageLoader, View parentView,
			ImageView imageView, String imageUrl, final int drawId, final String tag) {

		// The tag is set before the request so that both a cache hit and the later callback apply
		// to this view.
		imageView.setTag(tag);

		Drawable cachedImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// The view is looked up by tag in the list instead of using imageView
						// directly, because the view may have been recycled for another row by
						// now.
						ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(tag);
						if (imageViewByTag != null && imageDrawable != null) {
							// The cast requires the loader to deliver a BitmapDrawable; any other
							// Drawable type throws here.
							Bitmap d = ((BitmapDrawable) imageDrawable).getBitmap();
							int picWidth = d.getWidth();
							int picHeight = d.getHeight();
							
							if (picWidth != 0) {
								int picShowHeight = activity.screenWidth / 2 * picHeight / picWidth;
								// The view is laid out at half the screen width and a fixed height
								// of 300; on a 720-pixel screen that gives 360 by 300.
								imageViewByTag.setLayoutParams(new RelativeLayout.LayoutParams(activity.screenWidth / 2, 300));
							}
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		// A null return means the image is not cached yet. A placeholder is shown until the
		// callback fires, and only when a positive resource id is given.
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			// A cached image is applied at once and sized the same way as in the callback.
			Bitmap d = ((BitmapDrawable) cachedImage).getBitmap();
			int picWidth = d.getWidth();
			int picHeight = d.getHeight();

			if (picWidth != 0) {
				int picShowHeight = activity.screenWidth / 2 * picHeight / picWidth;
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(activity.screenWidth / 2, 300));
			}
			imageView.setImageDrawable(cachedImage);
		}
	}

}
