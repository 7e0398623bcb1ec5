/*
 * Holds one store category's code, name, logo and subcategories as strings. It is Serializable
 * with no declared serialVersionUID, so its stream identity is computed from the class shape.
 * Changing the fields breaks reading of older serialized copies.
 */
package com.zs.bbg.vo;

import java.io.Serializable;

/**
 * One Category of an EC store; travels in an Intent, so it is Serializable.
 */
public class ECStoreCategoryVo implements Serializable {
	private String categoryCode;
	private String categoryName;
	private String logo;
	private String subCategories;

	public String getCategoryCode() {
		return categoryCode;
	}
	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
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
	public void setSubCategories(String subCategories) {
		this.subCategories = subCategories;
	}
}
