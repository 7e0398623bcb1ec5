/*
 * Lets the user type a search term and opens SearchFriendsRequestActivity with it, passing on the
 * type value that arrived in this screen's own Intent.
 */
package com.zs.bbg.activitys.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.global.BaseActivity;

/**
 * 搜索朋友页面（搜号码）
 * 
 */
public class SearchFriendsActivity extends BaseActivity {
	private EditText et_search;
	/**
	 * Starts at 0, and initData replaces it with the launching Intent's "type" extra, which also
	 * falls back to 0.
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchfriends);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.bt_search:
			// The text is passed unchanged, so an empty field still opens the results screen with
			// an empty keyWords.
			String searchText = et_search.getText().toString();
			Intent intent = new Intent(this,
					com.zs.bbg.activitys.chat.SearchFriendsRequestActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("keyWords", searchText);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.center_view)).setText("搜号码");
		// The right header button has no action on this screen, so it is hidden.
		findViewById(R.id.right_view).setVisibility(View.INVISIBLE);
		TextView prompt = (TextView) findViewById(R.id.tv_search_prompt);
		prompt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		prompt.getPaint().setFakeBoldText(true);
		et_search = (EditText) findViewById(R.id.et_searchfriends);
		findViewById(R.id.left_view).setOnClickListener(this);
		findViewById(R.id.bt_search).setOnClickListener(this);

	}

	@Override
	protected void initData() {
		type = getIntent().getIntExtra("type", 0);
		Log.i("type", type + "");
	}
}
