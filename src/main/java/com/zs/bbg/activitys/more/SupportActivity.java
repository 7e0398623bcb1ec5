/*
 * Shows a technical support screen whose rows open a map page, a website, two phone lines and an
 * email composer. Every click is routed through the one onClick switch on view id. initViews
 * registers the activity as click listener for each row and for the back view, so a new row needs
 * both a listener line there and a case in onClick. onResume records a page-load trace with the
 * value of app.getVID(). showMap starts ShowInMapActivity with the coordinates as double extras.
 */
package com.zs.bbg.activitys.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;

/**
 * 技术支持视图
 * 
 */
public class SupportActivity extends BaseActivity {
	private Button back_btn;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_support);
		initViews();
	}
	@Override
	protected void onResume() {
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Support", app.getVID());
		super.onResume();
	}
	@Override
	protected void initViews() {
		TextView title = (TextView)findViewById(R.id.center_view);
		title.setVisibility(View.VISIBLE);
		
		title.setText("技术支持");
		
		findViewById(R.id.rlMap).setOnClickListener(this);
		findViewById(R.id.service_telephone).setOnClickListener(this);
		findViewById(R.id.rlTelephone).setOnClickListener(this);
		findViewById(R.id.rlSiteContainer).setOnClickListener(this);
		findViewById(R.id.layout_email).setOnClickListener(this);
		findViewById(R.id.left_view).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMap:
			Intent intent = new Intent(this,CommonWebViewActivity.class);
			intent.putExtra("title", "地理位置");
			// The page address is the configured server address, then the configured map path,
			// then store name, address and title passed as query parameters.
			intent.putExtra("url", app.getAppConfig().getRestfulServerIP()+app.getAppConfig().getBaiduMap()+"?StoreName=示例公司&Address=示例省示例市示例路1号&title=技术支持");
			startActivity(intent);
			break;
		case R.id.left_view:
			finish();
			break;
		case R.id.rlSiteContainer:
			Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.vendor.example"));
			startActivity(it);
			break;
		case R.id.service_telephone:
		{
			// Dialing goes through a confirm dialog. Only the positive button fires ACTION_CALL,
			// which places the call directly and on Android needs the CALL_PHONE permission.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("确认信息");
			alertDialog.setMessage("您现在要拨打电话  " + "0000-11111111" + " 吗？");
			alertDialog.setPositiveButton("拨打",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent myIntentDial = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + "0000-11111111"));
							startActivity(myIntentDial);
						}
					});
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						// This handler is empty: the dialog closes on its own and nothing else
						// happens.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
     
			alertDialog.show();
			break;
		}
		case R.id.rlTelephone:
		{
			// This row uses the same confirm-then-call flow as the service telephone row, for the
			// second number. The number is written twice, in the message and in the tel URI, so
			// change both together.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("确认信息");
			alertDialog.setMessage("您现在要拨打电话  " + "0000-22222222" + " 吗？");
			alertDialog.setPositiveButton("拨打",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent myIntentDial = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + "0000-22222222"));
							startActivity(myIntentDial);
						}
					});
			alertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alertDialog.show();
			break;
		}
		case R.id.layout_email:
		{
			Uri uri = Uri.parse("mailto:info@vendor.example"); 
			Intent intent1 = new Intent(Intent.ACTION_SENDTO, uri); 
			intent1.putExtra(Intent.EXTRA_SUBJECT, "咨询反馈");//主题 
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
			// addresses, and the subject comes prefilled.
			startActivity(Intent.createChooser(intent1,"请选择邮件类应用"));
			break;
		}
		default:
			break;
		}
	}


	/**
	 * 定位可视化
	 * 
	 * @param longitute
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public void showMap(double longitute, double latitude) {
		Intent intent = new Intent();
		intent.setClass(this, ShowInMapActivity.class);
		// Keys and double types must match what ShowInMapActivity reads with getDouble, or that
		// activity falls back to 0.0.
		intent.putExtra("longitude", longitute);
		intent.putExtra("latitude", latitude);
		this.startActivity(intent);
	}

	
}
