/*
 * One activity-feed entry. targetType and targetID name what the entry is about, and the text,
 * image and voice fields hold what is shown. Every value is set from outside and read back
 * unchanged; the two booleans start as false and the strings start as null until set.
 */
package com.zs.bbg.vo;

/**
 * 轨迹: one Item of a user's dynamics.
 */
public class SituationVo {
	private String targetType;
	private String targetID;
	private String time;
	private String title;
	private String name;
	private String content;
	private String descript;
	private String imgUrl;
	private String voiceUrl;
	/**
	 * These flags are stored apart from imgUrl and voiceUrl, and nothing here keeps a flag in step
	 * with its URL, so each is read independently.
	 */
	private boolean hasContainsImgType;
	private boolean hasContainsVoiceType;

	public String getTargetType() {
		return targetType;
	}
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	public String getTargetID() {
		return targetID;
	}
	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDescript(String descript) {
		this.descript = descript;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public boolean isHasContainsImgType() {
		return hasContainsImgType;
	}
	public void setHasContainsImgType(boolean hasContainsImgType) {
		this.hasContainsImgType = hasContainsImgType;
	}
	public boolean isHasContainsVoiceType() {
		return hasContainsVoiceType;
	}
	public void setHasContainsVoiceType(boolean hasContainsVoiceType) {
		this.hasContainsVoiceType = hasContainsVoiceType;
	}
}
