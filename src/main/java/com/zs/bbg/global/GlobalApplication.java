/*
 * Application object created once per process: onCreate initialises preferences first, because the
 * configuration is chosen by the saved environment, then opens the local databases and, only in
 * the PROD environment, installs the error handler. Screens reach the configuration, the signed-in
 * user and a persistent device id through it.
 */
package com.zs.bbg.global;

import android.app.Application;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import com.zs.bbg.common.AppConfigManager;
import com.zs.bbg.common.HandlerException;
import com.zs.bbg.data.AreaDataBase;
import com.zs.bbg.data.AreaDataBaseHelper;
import com.zs.bbg.data.ChatDataBase;
import com.zs.bbg.data.DataHelper;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.vo.AppConfigInfo;
import com.zs.bbg.vo.UserInfo;

import java.util.UUID;

/**
 * 全局应用对象：程序配置、当前用户、设备标识和数据库
 */
public class GlobalApplication extends Application {
	// 当前环境，对应appconfig.xml中的Enviorment节点
	public static String Current_EnV = "PROD";
	// 未读消息数
	public static int NoReadMsgCount = 0;
	// 是否显示消息通知
	public static boolean isShowMsgNotification = true;

	public DataHelper dbHelp;
	public ChatDataBase chatDataBase;
	public AreaDataBase areaBase;
	public HandlerException handlerError;
	public Handler handler = new Handler();
	// 1表示由通知栏打开
	public int isNotification = 0;
	// 主界面是否已打开
	public boolean mainOpened = false;

	private AppConfigInfo appConfig;
	private UserInfo user;
	private String VID;

	@Override
	public void onCreate() {
		super.onCreate();
		Preferences.init(this);
		appConfig = AppConfigManager.getAppConfigByEnviorment(this, Preferences.getEnv());
		dbHelp = new DataHelper(this);
		chatDataBase = new ChatDataBase(dbHelp);
		// If opening the area database throws SQLiteException, areaBase stays null and startup
		// continues, so code using it must allow for null.
		try {
			// 首次运行时从raw/area拷贝地区数据库
			areaBase = new AreaDataBase(new AreaDataBaseHelper().open(this));
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		// Current_EnV is a mutable static, so the handler depends on its value at the moment
		// onCreate runs.
		if (Current_EnV.equalsIgnoreCase("PROD")) {
			handlerError = new HandlerException(this);
		}
	}

	public AppConfigInfo getAppConfig() {
		return appConfig;
	}

	/**
	 * 当前登录用户，未登录时为null。内存中没有时由保存的账号恢复
	 */
	public UserInfo getUser_2() {
		// Rebuilds the user from saved preferences when none is held in memory and the saved
		// account name is not an empty string.
		if (user == null && !"".equals(Preferences.getAccountName())) {
			user = new UserInfo();
			user.setUserName(Preferences.getAccountName());
			user.setAccessToken(Preferences.getAccessToken());
			user.setNickName(Preferences.getNickName());
			user.setUserHeadUrl(Preferences.getUserHeadUrl());
		}
		return user;
	}

	/**
	 * 设置当前用户，null表示注销
	 */
	public void setUser(UserInfo userInfo) {
		user = userInfo;
	}

	/**
	 * 设备标识，第一次使用时生成并保存
	 */
	public String getVID() {
		// A stored id is reused; only an empty stored value makes a new one, a random UUID with
		// its hyphens removed (36 characters down to 32), saved for later runs.
		if (VID == null || "".equals(VID)) {
			VID = Preferences.getUdid();
			if ("".equals(VID)) {
				VID = UUID.randomUUID().toString().replace("-", "");
				Preferences.setUdid(VID);
			}
		}
		return VID;
	}

	/**
	 * 退出程序
	 */
	public void exitPro() {
		ExitApplication.getInstance().exit();
	}
}
