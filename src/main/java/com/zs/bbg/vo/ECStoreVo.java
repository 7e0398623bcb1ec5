/*
 * Store record made of strings plus a list of ECProductVo. Each accessor stores or returns its
 * value as given, with no validation or conversion.
 */
package com.zs.bbg.vo;

import java.util.List;

public class ECStoreVo {
	
	private String storeId;
	private String name;
	private String logo;
	/**
	 * productCount is its own string and is not kept in step with products, so the two can differ.
	 * products.size() gives the number of loaded entries, once the list is known to be non-null.
	 */
	private String productCount;
	/**
	 * isType and isRecommend are text flags, and recommendSort is text. Sorting on recommendSort
	 * as it stands is lexical, so "10" comes before "9" unless the caller parses it.
	 */
	private String isType;
	private String isRecommend;
	private String recommendSort;
	private String themePic;
	/**
	 * The list is null until setProducts is called; the getter returns the stored reference
	 * itself.
	 */
	private List<ECProductVo> products;
	
	public String getIsType() {
		return isType;
	}
	public void setIsType(String isType) {
		this.isType = isType;
	}
	public String getThemePic() {
		return themePic;
	}
	public void setThemePic(String themePic) {
		this.themePic = themePic;
	}
	public String getStoreId() {
		return storeId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getProductCount() {
		return productCount;
	}
	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}
	public String getIsRecommend() {
		return isRecommend;
	}
	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}
	public String getRecommendSort() {
		return recommendSort;
	}
	public void setRecommendSort(String recommendSort) {
		this.recommendSort = recommendSort;
	}
	public List<ECProductVo> getProducts() {
		return products;
	}
	public void setProducts(List<ECProductVo> products) {
		this.products = products;
	}

	
	
	
	
	
	

	
}
