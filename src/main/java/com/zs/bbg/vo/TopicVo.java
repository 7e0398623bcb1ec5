/*
 * Holds one topic's data: ids, group name and head, source, time, content, voice and comment, a
 * list of GroupTopicImgVo images, and like and permission values. Every field except the image
 * list is a string, and all fields start null until set. The image list is stored and returned by
 * reference, not copied.
 */
package com.zs.bbg.vo;

import java.util.List;

public class TopicVo {
	private String topicId;
	private String groupId;
	private String groupHead;//组用户头像
	private String groupName;
	private String topicFrom;
	private String topicTime;
	private String topicContent;
	private String topicVoice;
	private String topicComment;
	/**
	 * This list is null until setTopicImgs is called. A topic whose images were never set returns
	 * null, not an empty list.
	 */
	private List<GroupTopicImgVo> topicImgs;
	/**
	 * likeCount and likeState are text. A caller that shows a count or a state must parse them
	 * itself.
	 */
	private String likeCount;
	private String likeState;
	/**
	 * permission is stored as given. No allowed values are defined or checked here.
	 */
	private String permission;
	/**
	 * topicFromOfNickName is kept apart from topicFrom, so setting one leaves the other unchanged.
	 */
	private String topicFromOfNickName;
	public String getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}
	public String getLikeState() {
		return likeState;
	}
	public void setLikeState(String likeState) {
		this.likeState = likeState;
	}
	public String getPermission() {
		return permission;
	}
	public void setPermission(String permission) {
		this.permission = permission;
	}
	public String getTopicFromOfNickName() {
		return topicFromOfNickName;
	}
	public void setTopicFromOfNickName(String topicFromOfNickName) {
		this.topicFromOfNickName = topicFromOfNickName;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getGroupHead() {
		return groupHead;
	}
	public void setGroupHead(String groupHead) {
		this.groupHead = groupHead;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getTopicContent() {
		return topicContent;
	}
	public void setTopicContent(String topicContent) {
		this.topicContent = topicContent;
	}
	public List<GroupTopicImgVo> getTopicImgs() {
		return topicImgs;
	}
	public void setTopicImgs(List<GroupTopicImgVo> topicImgs) {
		this.topicImgs = topicImgs;
	}
	public String getTopicVoice() {
		return topicVoice;
	}
	public void setTopicVoice(String topicVoice) {
		this.topicVoice = topicVoice;
	}
	public String getTopicFrom() {
		return topicFrom;
	}
	public void setTopicFrom(String topicFrom) {
		this.topicFrom = topicFrom;
	}
	public String getTopicTime() {
		return topicTime;
	}
	public void setTopicTime(String topicTime) {
		this.topicTime = topicTime;
	}
	public String getTopicComment() {
		return topicComment;
	}
	public void setTopicComment(String topicComment) {
		this.topicComment = topicComment;
	}
	
}
