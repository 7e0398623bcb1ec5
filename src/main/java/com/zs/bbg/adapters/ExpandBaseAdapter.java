/*
 * Binds a list of GroupData to an expandable list. Each group row shows the group's name. Each
 * child row shows a store name from getStrore_name with a tick drawable picked by isCheck. Both
 * row kinds are inflated once and then reused. The adapter only reads isCheck, so a change appears
 * once the list redraws.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.vo.GroupData;

import java.util.List;

/**
 * 门店选择列表：组为“省 市”，子项为门店名称及是否选中的勾
 */
public class ExpandBaseAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<GroupData> groups;

	public ExpandBaseAdapter(Context context, List<GroupData> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getChild(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, since they are only positions within one group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getChildCount();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Recycled child rows are reused; the name and the tick are rebound below on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.stores_item_child, null);
		}
		((TextView) convertView.findViewById(R.id.tv_stores_item_child_name))
				.setText(groups.get(groupPosition).getChild(childPosition).getStrore_name());
		ImageView tickView = (ImageView) convertView.findViewById(R.id.iv_stores_item_child_tick);
		// Both branches set the background, so a recycled row never keeps the tick of the store it
		// showed before.
		if (groups.get(groupPosition).getChild(childPosition).isCheck()) {
			tickView.setBackgroundResource(R.drawable.stores_list_tick_d);
		} else {
			tickView.setBackgroundResource(R.drawable.stores_list_tick);
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.stores_item_group, null);
		}
		((TextView) convertView.findViewById(R.id.tv_stores_item_group_name))
				.setText(groups.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
