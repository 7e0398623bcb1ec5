/*
 * A user's profile filled from a profile reply. Identity and text fields are strings, while the
 * four activity counts are ints that start at 0 rather than null. Each setter stores its argument
 * and each getter returns it unchanged, so values such as points or birth are never parsed here.
 */
package com.zs.bbg.vo;

/**
 * A user's profile (user_Info_Get_Response).
 */
public class UserInfoDetail {
	private String userName;
	private String nickName;
	private String sex;
	private String constellation;
	private String birth;
	private String contract;
	/**
	 * The three avatar sizes are separate strings; nothing here picks one or falls back to another
	 * size when a field is empty.
	 */
	private String bigAvatar;
	private String middleAvatar;
	private String smallAvatar;
	private String pointLevel;
	private String points;
	private String fundValue;
	/**
	 * Because these counts are primitives, an unset count reads as 0, and the field alone cannot
	 * tell "not sent" from "zero".
	 */
	private int trendsCount;
	private int activitiesCount;
	private int groupsCount;
	private int friendsCount;
	private String jid;
	/**
	 * relaction is plain text: this class defines and checks no relation values.
	 */
	private String relaction;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getConstellation() {
		return constellation;
	}
	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getContract() {
		return contract;
	}
	public void setContract(String contract) {
		this.contract = contract;
	}
	public String getBigAvatar() {
		return bigAvatar;
	}
	public void setBigAvatar(String bigAvatar) {
		this.bigAvatar = bigAvatar;
	}
	public String getMiddleAvatar() {
		return middleAvatar;
	}
	public void setMiddleAvatar(String middleAvatar) {
		this.middleAvatar = middleAvatar;
	}
	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}
	public void setPointLevel(String pointLevel) {
		this.pointLevel = pointLevel;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getFundValue() {
		return fundValue;
	}
	public void setFundValue(String fundValue) {
		this.fundValue = fundValue;
	}
	public int getTrendsCount() {
		return trendsCount;
	}
	public void setTrendsCount(int trendsCount) {
		this.trendsCount = trendsCount;
	}
	public int getActivitiesCount() {
		return activitiesCount;
	}
	public void setActivitiesCount(int activitiesCount) {
		this.activitiesCount = activitiesCount;
	}
	public void setGroupsCount(int groupsCount) {
		this.groupsCount = groupsCount;
	}
	public int getFriendsCount() {
		return friendsCount;
	}
	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}
	public void setJid(String jid) {
		this.jid = jid;
	}
	public String getRelaction() {
		return relaction;
	}
	public void setRelaction(String relaction) {
		this.relaction = relaction;
	}
}
