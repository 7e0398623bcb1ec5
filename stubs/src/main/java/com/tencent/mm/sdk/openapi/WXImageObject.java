/*
 * Stand-in for the WeChat open SDK: an image shared as the media of a message.
 */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imageUrl;
}
