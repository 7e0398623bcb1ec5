/*
 * Stand-in for the WeChat open SDK: a web page link shared as the media of a message.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
