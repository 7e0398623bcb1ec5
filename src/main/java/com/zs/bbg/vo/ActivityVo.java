/*
 * Plain holder for one store activity, filled through setters and read through getters, with no
 * logic of its own.
 */
package com.zs.bbg.vo;

/**
 * 门店活动: one Activity element of an activity list or detail.
 */
public class ActivityVo {
	private String id;
	private String title;
	private String description;
	/**
	 * coverUrl and detailUrl are stored unchecked; nothing here validates or resolves them.
	 */
	private String coverUrl;
	private String detailUrl;
	/**
	 * validDate is plain text; no date format is enforced.
	 */
	private String validDate;
	/**
	 * The counts are stored as String, so any comparison or arithmetic needs parsing, with a plan
	 * for null or non-numeric values.
	 */
	private String commentsCount;
	private String likeCount;
	private String memberCount;
	private String maxMemberCount;
	private String storeName;
	/**
	 * status and isForbidden are plain strings too; the class gives their values no meaning and
	 * does no checking.
	 */
	private String status;
	private String isForbidden;
	/**
	 * join and follow are primitives, so they default to false until set, while the String fields
	 * default to null.
	 */
	private boolean join;
	private boolean follow;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public String getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public String getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
	public void setMaxMemberCount(String maxMemberCount) {
		this.maxMemberCount = maxMemberCount;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIsForbidden() {
		return isForbidden;
	}
	public void setIsForbidden(String isForbidden) {
		this.isForbidden = isForbidden;
	}
	public void setJoin(boolean join) {
		this.join = join;
	}
	public void setFollow(boolean follow) {
		this.follow = follow;
	}
}
