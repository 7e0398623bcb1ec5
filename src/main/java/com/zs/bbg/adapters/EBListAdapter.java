/*
 * Shows products two per row: row position p holds list item 2p in the left cell and item 2p+1 in
 * the right cell. getView inflates a row or reuses a recycled one, caching its child views in a
 * ViewHolder stored as the row's tag. initData then fills both cells from the shared list and
 * hides the right cell on the last row of an odd-length list. Each cell opens the brand detail
 * activity with that item's product id and name. Images go through the activity's asynLoadImage
 * using one AsyncImageLoader owned by the adapter.
 */
package com.zs.bbg.adapters;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.brand.EBBrandListDetailActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.EBListItemVo;

import java.util.List;

public class EBListAdapter extends BaseAdapter{
	private BaseActivity activity;
	private List<EBListItemVo> ebListData;
	private AsyncImageLoader imageLoader;
	private int size = 0;
	/**
	 * Holder of the row being bound right now: getView assigns it and initData reads it straight
	 * after, so it is only meaningful inside a single getView call.
	 */
	private ViewHolder viewHolder;
	
	public EBListAdapter(BaseActivity ebListActivity, List<EBListItemVo> ebListData){
		this.activity = ebListActivity;
		this.ebListData = ebListData;
		// One loader per adapter, shared by every row and handed to activity.asynLoadImage for
		// both cells.
		imageLoader = new AsyncImageLoader(activity);
		
	}
				
	/**
	 * Rows are items halved and rounded up: 5 items give 5/2 + 1 = 3 rows, 4 items give 2, and an
	 * empty list gives 0.
	 */
	public int getCount() {
		return ebListData.size() % 2 == 0 ? ebListData.size() / 2 : ebListData.size() / 2 + 1;
	}
	
	/**
	 * Indexes the item list directly by the argument, without the row-to-pair mapping that getView
	 * and initData use.
	 */
	public Object getItem(int arg0) {
		return ebListData.get(arg0);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The holder is built only when a row is first inflated; recycled rows get it back from their
	 * tag, so the findViewById lookups run once per row view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.eblist_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.ly_eblist_left				= (LinearLayout)convertView.findViewById(R.id.ly_eblist_left);
			viewHolder.ly_eblist_right			= (LinearLayout)convertView.findViewById(R.id.ly_eblist_right);
			
			viewHolder.iv_eblist_item_left_icon			= (ImageView)convertView.findViewById(R.id.iv_eblist_item_left_icon);
			viewHolder.tv_eblist_item_left_name			= (TextView)convertView.findViewById(R.id.tv_eblist_item_left_name);
			viewHolder.tv_eblist_item_left_price		= (TextView)convertView.findViewById(R.id.tv_eblist_item_left_price);
			viewHolder.tv_eblist_item_left_oldprice		= (TextView)convertView.findViewById(R.id.tv_eblist_item_left_oldprice);
			viewHolder.tv_eblist_item_left_salesvolume	= (TextView)convertView.findViewById(R.id.tv_eblist_item_left_salesvolume);
			
			viewHolder.iv_eblist_item_right_icon		= (ImageView)convertView.findViewById(R.id.iv_eblist_item_right_icon);
			viewHolder.tv_eblist_item_right_name		= (TextView)convertView.findViewById(R.id.tv_eblist_item_right_name);
			viewHolder.tv_eblist_item_right_price		= (TextView)convertView.findViewById(R.id.tv_eblist_item_right_price);
			viewHolder.tv_eblist_item_right_oldprice	= (TextView)convertView.findViewById(R.id.tv_eblist_item_right_oldprice);
			viewHolder.tv_eblist_item_right_salesvolume	= (TextView)convertView.findViewById(R.id.tv_eblist_item_right_salesvolume);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//填充数据
		initData(position);
		
		return convertView;
	}
	
	private void initData(final int position){
		// Both cells are made visible first because a recycled row may come from the last row of
		// an odd list, where the right cell was hidden.
		viewHolder.ly_eblist_left.setVisibility(View.VISIBLE);
		viewHolder.ly_eblist_right.setVisibility(View.VISIBLE);
		
		// The listener captures this row's position, so a recycled row gets a fresh listener on
		// every bind and never opens its previous item.
		viewHolder.ly_eblist_left.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(activity, EBBrandListDetailActivity.class);
				intent.putExtra("productId", ebListData.get(position * 2).getProductID());
				intent.putExtra("productName", ebListData.get(position * 2).getProductName());
				
				activity.startActivity(intent);
			}
		});
		
		viewHolder.ly_eblist_right.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(activity, EBBrandListDetailActivity.class);
				// The right cell maps to item position*2+1; for example, row 1 opens item 3.
				intent.putExtra("productId", ebListData.get(position * 2 + 1).getProductID());
				intent.putExtra("productName", ebListData.get(position * 2 + 1).getProductName());
				activity.startActivity(intent);
			}
		});
		
		//--填充左边--//
		activity.asynLoadImage(imageLoader, viewHolder.ly_eblist_left, viewHolder.iv_eblist_item_left_icon, ebListData.get(position * 2).getMainPic(), R.drawable.default_picture);
		viewHolder.tv_eblist_item_left_name.setText(ebListData.get(position * 2).getProductName());
		viewHolder.tv_eblist_item_left_price.setText(ebListData.get(position * 2).getPrice());
		viewHolder.tv_eblist_item_left_oldprice.setText(ebListData.get(position * 2).getOldPrice());
		// setFlags replaces every flag on this TextView's paint with the strike-through flag
		// alone.
		viewHolder.tv_eblist_item_left_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Prices are compared as strings. When they are equal the old price is made INVISIBLE
		// rather than GONE, so the cell keeps its layout space.
		if(ebListData.get(position * 2).getPrice().equals(ebListData.get(position * 2).getOldPrice())){
			viewHolder.tv_eblist_item_left_oldprice.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.tv_eblist_item_left_oldprice.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_eblist_item_left_salesvolume.setText("销量" + ebListData.get(position * 2).getSalesNum() +"笔");
		
		//--填充右边--//
		//如果是单数 又是到了最后一行 那么显示为空。
		if(ebListData.size() % 2 != 0){
			int i = ebListData.size() % 2 == 0 ? ebListData.size() / 2 : ebListData.size() / 2 + 1;
			if(position == --i){
				viewHolder.ly_eblist_right.setVisibility(View.INVISIBLE);
				return;
			}
		}
		
		// The right cell's listener was already set above, but on the hidden last row it cannot be
		// tapped because the cell is invisible.
		activity.asynLoadImage(imageLoader, viewHolder.ly_eblist_right, viewHolder.iv_eblist_item_right_icon, ebListData.get(position * 2 + 1).getMainPic(), R.drawable.default_picture);
		viewHolder.tv_eblist_item_right_name.setText(ebListData.get(position * 2 + 1).getProductName());
		viewHolder.tv_eblist_item_right_price.setText(ebListData.get(position * 2 + 1).getPrice());
		viewHolder.tv_eblist_item_right_oldprice.setText(ebListData.get(position * 2 + 1).getOldPrice());
		viewHolder.tv_eblist_item_right_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		if(ebListData.get(position * 2 + 1).getOldPrice().equals(ebListData.get(position * 2 + 1).getPrice())){
			viewHolder.tv_eblist_item_right_oldprice.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.tv_eblist_item_right_oldprice.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_eblist_item_right_salesvolume.setText("销量" + ebListData.get(position * 2 + 1).getSalesNum() +"笔");
		
		
	}
	
	
	/**
	 * Views for both cells of one row, filled once per inflated row and reused with it.
	 */
	public class ViewHolder{
		LinearLayout ly_eblist_left;
		LinearLayout ly_eblist_right;
		
		ImageView iv_eblist_item_left_icon;
		TextView tv_eblist_item_left_name;
		TextView tv_eblist_item_left_price;
		TextView tv_eblist_item_left_oldprice;
		TextView tv_eblist_item_left_salesvolume;
		
		ImageView iv_eblist_item_right_icon;
		TextView tv_eblist_item_right_name;
		TextView tv_eblist_item_right_price;
		TextView tv_eblist_item_right_oldprice;
		TextView tv_eblist_item_right_salesvolume;
		
	}

}
