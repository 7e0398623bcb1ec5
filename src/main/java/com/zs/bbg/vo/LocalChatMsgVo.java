/*
 * Holds one message ready for display: code, type, content, friend name, avatar URL, time, status,
 * picture and voice URLs, voice duration, click event and a mine flag. Which of the content,
 * picture or voice fields are filled depends only on what the caller sets. Nothing here ties them
 * to msgType, so readers must check for null.
 */
package com.zs.bbg.vo;

/**
 * One message as the chat screen shows it.
 */
public class LocalChatMsgVo {
	private String msgCode;
	private String msgType;
	private String content;
	private String friendName;
	private String headUrl;
	private String time;
	private String msgStatus;
	private String picSmallUrl;
	private String picBigUrl;
	private String voiceUrl;
	/**
	 * Duration kept as text. Integer.parseInt("5") gives 5, and null throws NumberFormatException,
	 * so guard it before formatting.
	 */
	private String voiceDuration;
	private String clickEvent;
	/**
	 * A primitive boolean, so it is false until setMsgIsMine(true) runs. The accessor is
	 * isMsgIsMine, following the JavaBeans is-prefix for booleans.
	 */
	private boolean msgIsMine;

	public String getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMsgStatus() {
		return msgStatus;
	}
	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}
	public String getPicSmallUrl() {
		return picSmallUrl;
	}
	public void setPicSmallUrl(String picSmallUrl) {
		this.picSmallUrl = picSmallUrl;
	}
	public String getPicBigUrl() {
		return picBigUrl;
	}
	public void setPicBigUrl(String picBigUrl) {
		this.picBigUrl = picBigUrl;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public String getVoiceDuration() {
		return voiceDuration;
	}
	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
	public String getClickEvent() {
		return clickEvent;
	}
	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
	}
	public boolean isMsgIsMine() {
		return msgIsMine;
	}
	public void setMsgIsMine(boolean msgIsMine) {
		this.msgIsMine = msgIsMine;
	}
}
