/*
 * On any broadcast it receives, reads the saved connection settings and starts the message service
 * by its action name when the auto-run flag is set.
 */
package com.zs.bbg.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zs.bbg.global.GlobalApplication;

public class BootBroadCastReceiver extends BroadcastReceiver{
	public static final String ACTION="android.intent.action.BOOT_COMPLETED";
	private GlobalApplication app;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("OnReceive","OnReceive");
		// Assumes the application object is a GlobalApplication; any other type throws
		// ClassCastException here.
		app=(GlobalApplication)context.getApplicationContext();
		XMPPParamersSetting setting = new XMPPParamersSetting(app);
		setting.getSettingParamers();
		if (setting.iniParamers.IsAutoRun)
			app.startService(new Intent("com.zs.bbg.MsgService"));//启动消息服务
	}
}
