package com.zs.bbg.global;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 界面之间共用的状态
 */
public class Constants {
	// 门店改变后刷新主界面的子界面
	public static boolean IS_REFRESH_MAIN_CHILD = false;
	// 刷新资讯列表
	public static boolean isRefreshSubject = false;
	// 是否已绑定会员卡
	public static boolean isBindMemberCard = false;
	// 新浪微博授权
	public static Oauth2AccessToken sinaAccessToken = null;
}
