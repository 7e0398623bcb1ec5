/*
 * One person's data for both friend requests and search results, so an instance may have only some
 * fields set and the rest stay null. All values, age and birth included, are plain strings with no
 * parsing or checks, and each getter returns exactly what its setter stored.
 */
package com.zs.bbg.vo;

/**
 * A friend request, or a user found by a friend search.
 */
public class NewFriendsVo {
	private String friendShipID;
	private String userName;
	private String nickName;
	private String avatar;
	private String age;
	private String sex;
	private String constellation;
	private String birth;
	private String openID;
	/**
	 * state is free text here: this class defines and checks no values for it, so its meaning
	 * belongs to the code that fills and reads it.
	 */
	private String state;
	private String requestContent;
	private String phoneNum;

	public String getFriendShipID() {
		return friendShipID;
	}
	public void setFriendShipID(String friendShipID) {
		this.friendShipID = friendShipID;
	}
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
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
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
	public String getOpenID() {
		return openID;
	}
	public void setOpenID(String openID) {
		this.openID = openID;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getRequestContent() {
		return requestContent;
	}
	public void setRequestContent(String requestContent) {
		this.requestContent = requestContent;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
