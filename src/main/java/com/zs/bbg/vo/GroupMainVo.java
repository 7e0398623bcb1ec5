/*
 * Flat holder for three positions named left, middle and right. Each position has an id, logo URL,
 * name, member, topic and new-topic string. The class also holds isMine and isTitle flags, a
 * titleName and an orderBy string. Nothing here ties the flags to which other fields are filled,
 * so a caller decides what a row shows. Every value is stored and returned as given, with no
 * validation.
 */
package com.zs.bbg.vo;

public class GroupMainVo {
	
	/**
	 * Both flags start false. Their accessors drop the "is" from the setter name, giving setMine
	 * and setTitle, while the getters are isMine and isTitle.
	 */
	private boolean isMine;
	private boolean isTitle;
	private String titleName;
	/**
	 * Each position has its own id. An unset id stays null, and nothing here checks that the three
	 * ids differ.
	 */
	private String leftId;
	private String middleId;
	private String rightId;
	/**
	 * orderBy is plain text and is not parsed or applied here. Any ordering it implies is up to
	 * the caller.
	 */
	private String orderBy;
	/**
	 * The left group below, and the middle and right groups after it, have the same six kinds of
	 * string. A change to one position's fields is usually needed in all three.
	 */
	private String leftLogoUrl;
	private String leftName;
	private String leftMember;
	private String leftTopic;
	private String leftNewTopic;
	private String middleLogoUrl;
	private String middleName;
	private String middleMember;
	private String middleTopic;
	private String middleNewTopic;
	/**
	 * The right position's strings mirror the left and middle ones. Member and topic counts are
	 * text here, so arithmetic on them needs parsing first.
	 */
	private String rightLogoUrl;
	private String rightName;
	private String rightMember;
	private String rightTopic;
	private String rightNewTopic;
	
	
	
	public boolean isMine() {
		return isMine;
	}
	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}
	public String getLeftId() {
		return leftId;
	}
	public void setLeftId(String leftId) {
		this.leftId = leftId;
	}
	public String getMiddleId() {
		return middleId;
	}
	public void setMiddleId(String middleId) {
		this.middleId = middleId;
	}
	public String getRightId() {
		return rightId;
	}
	public void setRightId(String rightId) {
		this.rightId = rightId;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	/**
	 * Returns the flag set by setTitle; it is false until that setter is called with true.
	 */
	public boolean isTitle() {
		return isTitle;
	}
	public void setTitle(boolean isTitle) {
		this.isTitle = isTitle;
	}
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getLeftLogoUrl() {
		return leftLogoUrl;
	}
	public void setLeftLogoUrl(String leftLogoUrl) {
		this.leftLogoUrl = leftLogoUrl;
	}
	public String getLeftName() {
		return leftName;
	}
	public void setLeftName(String leftName) {
		this.leftName = leftName;
	}
	public String getLeftMember() {
		return leftMember;
	}
	public void setLeftMember(String leftMember) {
		this.leftMember = leftMember;
	}
	public String getLeftTopic() {
		return leftTopic;
	}
	public void setLeftTopic(String leftTopic) {
		this.leftTopic = leftTopic;
	}
	public String getLeftNewTopic() {
		return leftNewTopic;
	}
	public void setLeftNewTopic(String leftNewTopic) {
		this.leftNewTopic = leftNewTopic;
	}
	public String getMiddleLogoUrl() {
		return middleLogoUrl;
	}
	public void setMiddleLogoUrl(String middleLogoUrl) {
		this.middleLogoUrl = middleLogoUrl;
	}
	public String getMiddleName() {
		return middleName;
	}
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}
	public String getMiddleMember() {
		return middleMember;
	}
	public void setMiddleMember(String middleMember) {
		this.middleMember = middleMember;
	}
	public String getMiddleTopic() {
		return middleTopic;
	}
	public void setMiddleTopic(String middleTopic) {
		this.middleTopic = middleTopic;
	}
	public String getMiddleNewTopic() {
		return middleNewTopic;
	}
	public void setMiddleNewTopic(String middleNewTopic) {
		this.middleNewTopic = middleNewTopic;
	}
	public String getRightLogoUrl() {
		return rightLogoUrl;
	}
	public void setRightLogoUrl(String rightLogoUrl) {
		this.rightLogoUrl = rightLogoUrl;
	}
	public String getRightName() {
		return rightName;
	}
	public void setRightName(String rightName) {
		this.rightName = rightName;
	}
	public String getRightMember() {
		return rightMember;
	}
	public void setRightMember(String rightMember) {
		this.rightMember = rightMember;
	}
	public String getRightTopic() {
		return rightTopic;
	}
	public void setRightTopic(String rightTopic) {
		this.rightTopic = rightTopic;
	}
	public String getRightNewTopic() {
		return rightNewTopic;
	}
	public void setRightNewTopic(String rightNewTopic) {
		this.rightNewTopic = rightNewTopic;
	}
	
	
	
	
	
	

}
