/*
 * Stand-in for the WeChat open SDK: the message content of a share (texts, thumbnail, media).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** The media a message carries: a web page or an image. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
