/*
 * Feeds a grid with one ImageView per Drawable in expressions.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zs.bbg.R;

import java.util.List;

/**
 * 表情面板（GridView）的Adapter，每格显示一个表情图片；点击位置由调用者换算成表情文字
 */
public class ExpressionAdapter extends BaseAdapter {
	private Context context;
	private List<Drawable> expressions;

	public ExpressionAdapter(Context context, List<Drawable> expressions) {
		this.context = context;
		this.expressions = expressions;
	}

	@Override
	public int getCount() {
		return expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, which is also the index into expressions, so the list order
		// fixes which picture each cell shows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when nothing is recycled. The drawable is set on every call, so a reused
		// cell drops its old picture.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expression_item, null);
		}
		((ImageView) convertView.findViewById(R.id.iv_expression_item))
				.setImageDrawable(expressions.get(position));
		return convertView;
	}
}
