/*
 * Search screen of the brand home. A select field opens a drop-down of three fixed category
 * options and shows the one picked, and the search button opens EBListActivity. The popup list is
 * driven by an inner adapter over categoryOptions, so list positions and array indexes match.
 */
package com.zs.bbg.activitys.brand;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.global.BaseActivity;

/**
 * 进入品牌首页的搜索界面
 */
public class EBSearchActivity extends BaseActivity {
	private TextView tv_ebsearch_select; // 品牌首选项
	private Button bt_ebsearch; // 搜索按钮

	private MygridViewadapter mygridViewadapter;
	private PopupWindow popupWindow; // 品牌类别弹出框

	private String categoryOptions[] = { "选项1", "选项2", "选项3" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ebsearch);

		initViews();
		initData();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_ebsearch_select:
			// 显示详细的品牌类型
			showCategoryDialog();
			break;
		case R.id.bt_ebsearch:
			// No extras are added, so EBListActivity starts with its defaults: Time sort and empty
			// search key, store and category.
			Intent intent = new Intent(EBSearchActivity.this, EBListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		tv_ebsearch_select = (TextView) findViewById(R.id.tv_ebsearch_select);
		tv_ebsearch_select.setOnClickListener(this);

		bt_ebsearch = (Button) findViewById(R.id.bt_ebsearch);
		bt_ebsearch.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The first option is shown before any choice is made.
		tv_ebsearch_select.setText(categoryOptions[0]);
	}

	// 展示品牌类别--设置样式
	private void showCategoryDialog() {
		View view = getLayoutInflater().inflate(R.layout.group_switchshop,
				null);
		// A new popup and adapter are built on each tap. The popup is one third of the screen wide
		// and drops 1 pixel below the select field.
		popupWindow = new PopupWindow(view, screenWidth / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = (ListView) view
				.findViewById(R.id.main_swithshop_list);
		// 绑定适配器
		mygridViewadapter = new MygridViewadapter();
		listView.setAdapter(mygridViewadapter);
		// 点击后显示选中项并关闭弹出框
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes categoryOptions directly because the adapter lists them in
				// array order.
				tv_ebsearch_select.setText(categoryOptions[position]);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});

		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(tv_ebsearch_select, 0, 1);
	}

	public class MygridViewadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return categoryOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return categoryOptions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A fresh row is inflated on every call; the recycled view passed in is not reused.
			View view = getLayoutInflater().inflate(
					R.layout.group_switchshoplist_item, null);
			TextView optionText = (TextView) view
					.findViewById(R.id.group_item_storename);
			optionText.setText(categoryOptions[position]);
			// The last row hides its divider line.
			if (categoryOptions.length - 1 == position) {
				ImageView line = (ImageView) view
						.findViewById(R.id.list_item_line);
				line.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
