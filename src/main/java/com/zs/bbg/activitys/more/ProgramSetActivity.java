/*
 * Shows two checkboxes backed by "bbg_pref" and writes each one's new state at once with commit.
 * Both default to on when nothing has been saved yet. Toggling message acceptance also starts or
 * stops MsgService straight away, while the auto-run box only changes the stored value.
 */
package com.zs.bbg.activitys.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.services.MsgService;

/**
 * 程序设置：是否接收推送消息、是否开机自动运行（bbg_pref，由XMPPParamersSetting读取）
 */
public class ProgramSetActivity extends BaseActivity {
	private SharedPreferences settings;
	private CheckBox acceptView;
	private CheckBox autoRunView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_set_main);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.center_view)).setText("程序设置");
		findViewById(R.id.left_view).setOnClickListener(this);
		acceptView = (CheckBox) findViewById(R.id.cb_accept_xmpp);
		acceptView.setOnClickListener(this);
		autoRunView = (CheckBox) findViewById(R.id.cb_auto_run);
		autoRunView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		settings = getSharedPreferences("bbg_pref", MODE_PRIVATE);
		acceptView.setChecked(settings.getBoolean("IsAcceptXMPP", true));
		autoRunView.setChecked(settings.getBoolean("IsAutoRun", true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.cb_accept_xmpp:
			// The checkbox has already toggled by the time onClick runs, so isChecked gives the
			// new value.
			settings.edit().putBoolean("IsAcceptXMPP", acceptView.isChecked()).commit();
			// 推送服务只在启动时读取该设置，所以重新启动或停止服务
			Intent intent = new Intent(this, MsgService.class);
			if (acceptView.isChecked()) {
				startService(intent);
			} else {
				stopService(intent);
			}
			break;
		case R.id.cb_auto_run:
			// This value is only saved. Nothing is started or stopped here.
			settings.edit().putBoolean("IsAutoRun", autoRunView.isChecked()).commit();
			break;
		}
	}
}
