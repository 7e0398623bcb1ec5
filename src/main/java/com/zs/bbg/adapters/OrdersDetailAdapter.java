/*
 * Feeds an ExpandableListView in OrdersDetailActivity with a two-level list. Each
 * OrdersDetailGroupVo is a group headed by its store name, and its getOrdersDetailChildVos list
 * supplies that group's product rows. Every count, item and view indexes groupVos by group
 * position and then the child list by child position, so both levels are read live from the lists
 * passed in. Group and child rows are recycled through holders kept in each view's tag, and child
 * pictures load through the activity's asynLoadImage with one shared AsyncImageLoader.
 */
package com.zs.bbg.adapters;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.order.OrdersDetailActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.OrdersDetailGroupVo;

import java.util.List;

public class OrdersDetailAdapter extends BaseExpandableListAdapter {
	private OrdersDetailActivity activity;
	private List<OrdersDetailGroupVo> groupVos;
	/**
	 * This field and the next keep the holder of the most recently bound group or child row; they
	 * are reassigned on each bind.
	 */
	private GroupViewHolder groupViewHolder;
	private ChildViewHolder childViewHolder;
	private AsyncImageLoader imageLoader;

	public OrdersDetailAdapter(OrdersDetailActivity _activity, List<OrdersDetailGroupVo> _groupVos) {
		this.activity = _activity;
		this.groupVos = _groupVos;
		imageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are simply positions; since hasStableIds returns false, the list does not expect
		// them to survive data changes.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list is empty shows a header with no product rows.
		return groupVos.get(groupPosition).getOrdersDetailChildVos().size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Same pattern as group rows: inflate and look up the children once per new view, then
		// reuse the holder from the tag.
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.ordersdetail_item_child, null);
			childViewHolder.iv_orderdetail_item_child_icon = (ImageView) convertView
					.findViewById(R.id.iv_orderdetail_item_child_icon);
			childViewHolder.tv_orderdetail_item_child_name = (TextView) convertView
					.findViewById(R.id.tv_orderdetail_item_child_name);
			childViewHolder.tv_orderdetail_color_measurements = (TextView) convertView
					.findViewById(R.id.tv_orderdetail_color_measurements);

			childViewHolder.tv_orderdetail_item_child_enable = (TextView) convertView
					.findViewById(R.id.tv_orderdetail_item_child_enable);
			childViewHolder.tv_orderdetail_item_child_price = (TextView) convertView
					.findViewById(R.id.tv_orderdetail_item_child_price);
			childViewHolder.tv_orderdetail_item_child_costprice = (TextView) convertView
					.findViewById(R.id.tv_orderdetail_item_child_costprice);
			childViewHolder.tv_orderdetail_item_child_size = (TextView) convertView
					.findViewById(R.id.tv_orderdetail_item_child_size);
			childViewHolder.ry_parentview = (RelativeLayout) convertView.findViewById(R.id.ry_parentview);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// The row's RelativeLayout is passed as the container for the asynchronous load of the
		// product's main picture.
		activity.asynLoadImage(imageLoader, childViewHolder.ry_parentview,
				childViewHolder.iv_orderdetail_item_child_icon,
				groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getMainPic(),
				R.drawable.default_picture);

		childViewHolder.tv_orderdetail_item_child_name
				.setText(groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getProductName());
		childViewHolder.tv_orderdetail_color_measurements
				.setText(groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getStockUnitName());
		childViewHolder.tv_orderdetail_item_child_price
				.setText(groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getPrice());
		childViewHolder.tv_orderdetail_item_child_costprice
				.setText(groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getOldPrice());
		childViewHolder.tv_orderdetail_item_child_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Prices are compared as strings, so "99.00" against "99.00" hides the struck-through old
		// price, but "99" against "99.00" still shows it. INVISIBLE keeps the space the view
		// takes, so the row layout does not shift.
		if (groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getOldPrice()
				.equals(groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getPrice())) {
			childViewHolder.tv_orderdetail_item_child_costprice.setVisibility(View.INVISIBLE);
		} else {
			childViewHolder.tv_orderdetail_item_child_costprice.setVisibility(View.VISIBLE);
		}
		// A count of 2 renders as ×2.
		childViewHolder.tv_orderdetail_item_child_size
				.setText("×" + groupVos.get(groupPosition).getOrdersDetailChildVos().get(childPosition).getCount());

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupVos.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are their positions, matching getChildId.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return groupVos.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.ordersdetail_item_group, null);
			groupViewHolder.tv_ordersdetail_group_type = (TextView) convertView
					.findViewById(R.id.tv_ordersdetail_group_type);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		// The group header shows only the store name.
		groupViewHolder.tv_ordersdetail_group_type.setText(groupVos.get(groupPosition).getStoreName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click and selection events.
		return true;
	}

	public class GroupViewHolder {
		TextView tv_ordersdetail_group_type;

	}

	public class ChildViewHolder {
		ImageView iv_orderdetail_item_child_icon;
		TextView tv_orderdetail_item_child_name;
		TextView tv_orderdetail_color_measurements;
		TextView tv_orderdetail_item_child_enable;
		TextView tv_orderdetail_item_child_price;
		TextView tv_orderdetail_item_child_costprice;
		TextView tv_orderdetail_item_child_size;
		RelativeLayout ry_parentview;
	}

	/**
	 * Builds a plain TextView row 40 pixels high, since AbsListView.LayoutParams takes raw pixels,
	 * with 36 pixels of left padding and the text centered vertically against the left edge.
	 */
	public TextView getGenericView(String content) {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40);

		TextView text = new TextView(activity);
		text.setLayoutParams(lp);

		text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		text.setPadding(36, 0, 0, 0);
		text.setText(content);
		return text;

	}
}
