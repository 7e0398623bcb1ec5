/*
 * Holds one group as strings (id, name, contract, member and topic counts, description, category
 * name, logo and new topic count), plus a boolean flag named in. The counts are text and are
 * stored as given. Nothing here increments them.
 */
package com.zs.bbg.vo;

/**
 * 圈子: one Group of a group list.
 */
public class Group {
	private String id;
	private String name;
	private String contract;
	private String memberCount;
	/**
	 * Counts as text compare by characters: "9".compareTo("10") is positive, so parse them before
	 * sorting.
	 */
	private String topicCount;
	private String description;
	private String categoryName;
	private String logo;
	private String newTopicCount;
	/**
	 * A primitive boolean, so it is false until setIn(true) runs. The accessor follows the
	 * JavaBeans is-prefix, giving isIn for a property named in.
	 */
	private boolean in;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContract() {
		return contract;
	}
	public void setContract(String contract) {
		this.contract = contract;
	}
	public String getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
	public String getTopicCount() {
		return topicCount;
	}
	public void setTopicCount(String topicCount) {
		this.topicCount = topicCount;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getNewTopicCount() {
		return newTopicCount;
	}
	public void setNewTopicCount(String newTopicCount) {
		this.newTopicCount = newTopicCount;
	}
	public boolean isIn() {
		return in;
	}
	public void setIn(boolean in) {
		this.in = in;
	}
}
