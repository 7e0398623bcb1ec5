/*
 * A holder filled from one incoming extension message. Every field except key is a String stored
 * as given, and key is an int that stays 0 until setKey is called; nothing here parses time or
 * checks type.
 */
package com.zs.bbg.vo;

/**
 * An extension message read by XMPPHandler.
 */
public class XMPPMessage {
	private String from;
	private String title;
	private String type;
	private String content;
	private String url;
	private String time;
	private String msgID;
	private String read;
	private String code;
	/**
	 * Since key defaults to 0, a message whose key was never set cannot be told from one set to 0.
	 */
	private int key;

	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMsgID() {
		return msgID;
	}
	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getKey() {
		return key;
	}
	public void setKey(int key) {
		this.key = key;
	}
}
