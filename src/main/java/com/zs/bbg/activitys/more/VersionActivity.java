package com.zs.bbg.activitys.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;

public class VersionActivity extends BaseActivity {
	private Button back_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_version);
		initViews();
	}
	@Override
	protected void onResume() {
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Copyright", app.getVID());
		super.onResume();
	}
	@Override
	protected void initViews() {
		TextView tv_toptitle = (TextView)findViewById(R.id.center_view);
		tv_toptitle.setVisibility(View.VISIBLE);
		
		tv_toptitle.setText("版权信息");
		
		TextView tv_title = (TextView)findViewById(R.id.more_version_tv);
		// The text is a fixed label plus the configured version description, read once when the
		// views are built.
		tv_title.setText("软件版本 :" + app.getAppConfig().getAppVersionDescribe());
		findViewById(R.id.left_view).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		}
	}

	@Override
	protected void initData() {
		
	}
}
