/*
 * Holds one gift as strings: id, name, description, point and fund values, picture, category id
 * and name, mark, mark value, units and remain. Values are stored as given and are null until set.
 * Nothing here converts the point or fund value or checks that the category id and name agree.
 */
package com.zs.bbg.vo;

/**
 * One Gift of the gift list.
 */
public class GiftVo {
	private String giftId;
	private String name;
	private String description;
	/**
	 * Point cost kept as text. Integer.parseInt("200") gives 200, while null or non-numeric text
	 * throws NumberFormatException.
	 */
	private String point;
	private String fundValue;
	private String pic;
	private String categoryId;
	private String categoryName;
	private String mark;
	private String markValue;
	private String units;
	/**
	 * Remaining amount as text. Nothing in this class lowers it.
	 */
	private String remain;

	public String getGiftId() {
		return giftId;
	}
	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	public String getFundValue() {
		return fundValue;
	}
	public void setFundValue(String fundValue) {
		this.fundValue = fundValue;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	public String getMark() {
		return mark;
	}
	public void setMark(String mark) {
		this.mark = mark;
	}
	public void setMarkValue(String markValue) {
		this.markValue = markValue;
	}
	public void setUnits(String units) {
		this.units = units;
	}
	public String getRemain() {
		return remain;
	}
	public void setRemain(String remain) {
		this.remain = remain;
	}
}
