/*
 * Stand-in for the WeChat open SDK: the share API. The one WXAPIFactory returns answers as when
 * WeChat is absent: registerApp and sendReq return false, getWXAppSupportAPI returns 0.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The WeChat API level installed on the device; 0 when WeChat is not installed. */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
