/*
 * One page of a list reply. count is an int that starts at 0, while the totals and points settings
 * are strings stored as given. getData and setData pass the same List reference, so the items stay
 * owned by whoever built the list, and a change made through either side is seen by both.
 */
package com.zs.bbg.vo;

import java.util.List;

/**
 * One page of a list reply: the items (of whatever vo the handler reads, so the list is raw), the
 * total count and, for the cart and checkout, the totals and points.
 */
public class ReturnArrayVo {
	private int count;
	/**
	 * The reader must cast each element to the type it expects; a wrong type fails only at that
	 * cast, not when the list is stored.
	 */
	private List data;
	private String totalCost;
	private String totalCount;
	private String save;
	private String points;
	private String pointsExchangeRate;
	private String pointsIsEnabled;
	private String pointsPayMin;

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List getData() {
		return data;
	}
	public void setData(List data) {
		this.data = data;
	}
	public String getTotalCost() {
		return totalCost;
	}
	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getSave() {
		return save;
	}
	public void setSave(String save) {
		this.save = save;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	public String getPointsExchangeRate() {
		return pointsExchangeRate;
	}
	public void setPointsExchangeRate(String pointsExchangeRate) {
		this.pointsExchangeRate = pointsExchangeRate;
	}
	public String getPointsIsEnabled() {
		return pointsIsEnabled;
	}
	public void setPointsIsEnabled(String pointsIsEnabled) {
		this.pointsIsEnabled = pointsIsEnabled;
	}
	public String getPointsPayMin() {
		return pointsPayMin;
	}
	public void setPointsPayMin(String pointsPayMin) {
		this.pointsPayMin = pointsPayMin;
	}
}
