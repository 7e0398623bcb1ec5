/*
 * Shows a fixed point on a web map. The caller passes longitude and latitude as double extras, and
 * initViews turns them into a latitude,longitude query on a map URL, which it loads in a
 * JavaScript-enabled WebView. A progress dialog that cannot be cancelled is shown before loading.
 * The inner WebViewClient dismisses it when the page finishes, and initViews dismisses it straight
 * away when no coordinates were built.
 */
package com.zs.bbg.activitys.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.bbg.R;
import com.zs.bbg.global.BaseActivity;

public class ShowInMapActivity extends BaseActivity {
	private TextView tv_title;
	WebView webview;
	private String longitude;
	private String latitude;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_map);
		initViews();
	}

	@Override
	protected void initViews() {
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setVisibility(View.VISIBLE);
		
		title.setText("地理位置");
		// The coordinates are read as double extras, matching the putExtra(double) calls in
		// SupportActivity.showMap.
		Double longitudeValue = getIntent().getExtras().getDouble("longitude");
		longitude=longitudeValue.toString();
		Double latitudeValue=getIntent().getExtras().getDouble("latitude");
		latitude=latitudeValue.toString();
		String lonAndLat= "";
		if ((longitude !=null && longitude.length() > 0) && (latitude !=null && latitude.length() > 0)) {
			// Latitude goes first in the query: latitude 22.5 and longitude 114.1 give 22.5,114.1.
			lonAndLat=latitude+","+longitude;
		}

		String mapUrl="http://maps.google.com/?q="+lonAndLat;
		Log.i("mapUrl", mapUrl);
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setCancelable(false);
		dialog.setMessage("数据加载中，请稍侯...");
        dialog.show();

    	if (lonAndLat.length() > 0) {
			webview=(WebView)findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new MyWebViewClient());
			webview.loadUrl(mapUrl);
		    webview.requestFocus();
		} else {
	        if(dialog != null && dialog.isShowing())
	        	dialog.dismiss();
		}
	}

	@Override
	protected void initData() {
	}

	private class MyWebViewClient extends WebViewClient {
	
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
	        // The guard is needed because the dialog may already be gone, closed by an earlier
	        // finished page or by initViews.
	        if(dialog != null && dialog.isShowing())
	        	dialog.dismiss();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(ShowInMapActivity.this, "网页加载失败。", 2).show();
			webview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Scales a decimal-degree string to whole micro-degrees, truncating toward zero: "22.5432109"
	 * gives 22543210. Text that is not a number throws NumberFormatException.
	 */
	public static int convertLatOrLon(String val) {
		return (int) (Double.parseDouble(val) * 1e6);
	}

	@Override
	public void onClick(View v) {
		
	}
	

	
}
