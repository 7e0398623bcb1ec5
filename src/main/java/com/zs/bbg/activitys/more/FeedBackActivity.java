/*
 * FeedBackActivity sets no layout of its own: creating it immediately launches the shared web-view
 * activity. That activity opens the feedback page, whose URL is the configured server address
 * joined to the feedback path, with a fixed header title.
 */
package com.zs.bbg.activitys.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.global.BaseActivity;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity {
	//获取UI控件
	private Button btn_back;//返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	initViews();
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void initViews() {
		
		Intent intent = new Intent(this , CommonWebViewActivity.class);
		String ip = app.getAppConfig().getRestfulServerIP();
		
		// Unlike the feedback row in MoreActivity, no "traceName" extra is passed here.
		intent.putExtra("url" , ip+app.getAppConfig().getFeedBack());
		intent.putExtra("title", "意见反馈");
		
		startActivity(intent);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		
	}
}
