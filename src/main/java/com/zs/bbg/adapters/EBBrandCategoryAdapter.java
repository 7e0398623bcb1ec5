/*
 * Shows groupArray as the group rows and childArray as their children, each row being a plain
 * TextView built in code rather than inflated. childArray.get(i) holds the children of
 * groupArray.get(i), so the two lists must line up index for index.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 家居品牌分类：一级分类为组，二级分类为子项，只显示文字
 */
public class EBBrandCategoryAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<List<String>> childArray;
	private List<String> groupArray;

	public EBBrandCategoryAdapter(Context context, List<List<String>> childArray,
			List<String> groupArray) {
		this.context = context;
		this.childArray = childArray;
		this.groupArray = groupArray;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childArray.get(groupPosition).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored, and every call builds a new TextView.
		TextView text = getGenericView(childArray.get(groupPosition).get(childPosition));
		// 子项比分组多缩进一些
		text.setPadding(72, 0, 0, 0);
		return text;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return getGenericView(groupArray.get(groupPosition));
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 40像素高、左缩进36像素的文字行
	 */
	public TextView getGenericView(String content) {
		// Sizes given to AbsListView.LayoutParams and setPadding are in pixels, so the 40 and the
		// paddings are not scaled by screen density.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 40);
		TextView text = new TextView(context);
		text.setLayoutParams(lp);
		text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		text.setPadding(36, 0, 0, 0);
		text.setText(content);
		return text;
	}
}
