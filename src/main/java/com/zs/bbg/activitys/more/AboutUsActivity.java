/*
 * AboutUsActivity shows a fixed "About us" page whose phone icon, map icon and back button all
 * report to this activity's onClick. The phone icon opens a confirmation dialog and only its
 * positive button places a call to a hard-coded number. The map icon opens the shared web-view
 * activity on a map page whose URL comes from the app config plus store and address query text.
 * Each resume records a page-load trace event.
 */
package com.zs.bbg.activitys.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_aboutus);
		initViews();

	}

	@Override
	protected void onResume() {
		// Recorded on every return to the foreground, not only on first creation, and before
		// super.onResume() runs.
		UserTrace.Record(AboutUsActivity.this, UserTrace.EventType.PageLoad, "App:More:About", app.getVID());
		super.onResume();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		TextView title = (TextView) findViewById(R.id.center_view);
		title.setVisibility(View.VISIBLE);
		title.setText("关于我们");
		// The activity itself is the listener; onClick below tells the three views apart by id.
		findViewById(R.id.ivTelephone_wuyi).setOnClickListener(this);
		findViewById(R.id.ivMap_wuyi).setOnClickListener(this);
		findViewById(R.id.left_view).setOnClickListener(this);
	}

	/**
	 * 提示call
	 */
	public void showCallTipDialog(final String phone)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("您确定现在要拨打电话 "+phone+" 吗？");
		alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
				// ACTION_CALL places the call directly without showing the dialer, so this dialog
				// is the only step where the user can back out.
				Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
				startActivity(myIntentDial);
			}
		});

		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		alertDialog.show();
	}
	
	public void showMap(double longitute, double latitude)
	{		
		Intent intent = new Intent();
		intent.setClass(this , ShowInMapActivity.class);
		intent.putExtra("LocationToWhere", "About");
		intent.putExtra("longitude", longitute);
		intent.putExtra("latitude", latitude);
		startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.ivTelephone_wuyi:
			showCallTipDialog("0000-12345678");
			break;
		case R.id.ivMap_wuyi:
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("title", "地理位置");
			// URL is server root plus the configured map path, with store name, address and page
			// title appended as query text without URL encoding.
			intent.putExtra("url", app.getAppConfig().getRestfulServerIP()+app.getAppConfig().getBaiduMap()+"?StoreName=示例总部&Address=某省某市示例路示例大厦&title=关于我们");
	 
			startActivity(intent);
			break;

		}
	}
	

}
