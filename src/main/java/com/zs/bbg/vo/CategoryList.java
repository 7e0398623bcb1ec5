/*
 * Wraps a list of Category. The getter returns the same list object the setter stored, so edits
 * show through both references.
 */
package com.zs.bbg.vo;

import java.util.List;

/**
 * The categories of a group_Category_get_Response.
 */
public class CategoryList {
	private List<Category> categoryList;

	public List<Category> getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}
}
