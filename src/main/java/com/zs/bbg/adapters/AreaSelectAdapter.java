/*
 * Shows each AreaVo in areaList as one row holding its name, using list positions as item ids.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.vo.AreaVo;

import java.util.List;

/**
 * 省/市/区选择列表Adapter，每行显示一个地区名称
 */
public class AreaSelectAdapter extends BaseAdapter {
	private Context context;
	private List<AreaVo> areaList;

	public AreaSelectAdapter(Context context, List<AreaVo> areaList) {
		this.context = context;
		this.areaList = areaList;
	}

	@Override
	public int getCount() {
		// The list is read live, so a change to it appears only after the adapter is notified.
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given. The name is set on every call, because a
		// recycled row still shows the previous area's name.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.areaselect_listview_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_areaselect_item_name))
				.setText(areaList.get(position).getName());
		return convertView;
	}
}
