/*
 * Shows a two-level expandable list of home-goods brand categories built from fixed strings, and
 * closes when the back label is tapped. onCreate inflates the layout, then initViews binds the
 * list and back label, then initData builds the group and child lists and hands them to the
 * adapter. initData needs the list view to be bound first.
 */
package com.zs.bbg.activitys.brand;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.EBBrandCategoryAdapter;
import com.zs.bbg.global.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 家居品牌的分类
 * 
 * **/
public class EBBrandCategoryActivity extends BaseActivity{
	
	private TextView backView;
	private ExpandableListView categoryListView;
	private List<String> groupArray;
	private List<List<String>> childArray;
	private EBBrandCategoryAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eb_brand_category);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		categoryListView = (ExpandableListView)findViewById(R.id.categoryListView);
        backView = (TextView)findViewById(R.id.left_view);
        backView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<String>>();
		
		groupArray.add("毛巾/家居鞋");
		groupArray.add("装饰品/蜡烛");
		groupArray.add("卫浴用品");
		groupArray.add("清洁用品");
		
		List<String> tempArray = new ArrayList<String>();
		tempArray.add("毛巾");
		tempArray.add("浴巾");
		tempArray.add("礼品套鞋");
		tempArray.add("轻便鞋");
		
		// Every group gets the same tempArray instance, so all four groups show the same four
		// children, and a change to that one list would show under each group.
		for(int i=0; i<groupArray.size(); i++){
			childArray.add(tempArray);
		}
		
		adapter = new EBBrandCategoryAdapter(this, childArray, groupArray);
		categoryListView.setAdapter(adapter);
	}
	

}
