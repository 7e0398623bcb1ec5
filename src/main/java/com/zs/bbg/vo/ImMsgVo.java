/*
 * Holds one stored message as strings: id, message code and state, owner, from, to, body, status,
 * last update time and three event values. Everything is stored as given and is null until set.
 * Nothing here moves the state or status forward, so callers own every transition.
 */
package com.zs.bbg.vo;

/**
 * One row of the local message history.
 */
public class ImMsgVo {
	private String id;
	private String msgCode;
	private String msgState;
	private String owner;
	private String from;
	private String to;
	private String msg;
	private String status;
	/**
	 * Text compares by characters, so "9" sorts after "10". Parse it before ordering messages by
	 * time.
	 */
	private String lastUpdateTime;
	/**
	 * This and the two event fields after it are independent strings, so setting one never changes
	 * another.
	 */
	private String reveivedEvent;
	private String readedEvent;
	private String clickEvent;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}
	public String getMsgState() {
		return msgState;
	}
	public void setMsgState(String msgState) {
		this.msgState = msgState;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public String getReveivedEvent() {
		return reveivedEvent;
	}
	public void setReveivedEvent(String reveivedEvent) {
		this.reveivedEvent = reveivedEvent;
	}
	public String getReadedEvent() {
		return readedEvent;
	}
	public void setReadedEvent(String readedEvent) {
		this.readedEvent = readedEvent;
	}
	public String getClickEvent() {
		return clickEvent;
	}
	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
	}
}
