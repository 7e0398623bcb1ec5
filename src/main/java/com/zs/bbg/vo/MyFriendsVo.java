/*
 * Holds one friend as strings (userName, nikeName, avatar, sex, age, constellation, birth, owner,
 * last update time, remark and a delete flag), plus a checked boolean. Values are stored as given
 * and are null until set. Nothing here derives age from birth or keeps the two consistent.
 */
package com.zs.bbg.vo;

/**
 * One friend of the friend list.
 */
public class MyFriendsVo {
	private String userName;
	private String nikeName;
	private String avatar;
	private String sex;
	private String age;
	private String constellation;
	private String birth;
	private String owner;
	private String lastUpdateTime;
	private String remark;
	/**
	 * A flag kept as text, so compare it with equals. Using == on strings compares references and
	 * misses equal text held in different objects.
	 */
	private String delFlag;
	/**
	 * A primitive boolean, false on a new instance. It is independent of the other fields and can
	 * be flipped without touching them.
	 */
	private boolean checked;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNikeName() {
		return nikeName;
	}
	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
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
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
