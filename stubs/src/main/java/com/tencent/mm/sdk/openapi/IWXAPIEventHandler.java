/*
 * Stand-in for the WeChat open SDK: the callbacks for requests and replies coming from WeChat.
 * WeChat is not rebuilt, so nothing calls them.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
