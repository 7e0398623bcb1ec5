/*
 * Holds one fund as strings: id, name, description, value, picture, status, validity date, count
 * and remain. Every value is stored as given. remain is never derived from count here, so a caller
 * that changes one must update the other.
 */
package com.zs.bbg.vo;

/**
 * One Fund of the fund list.
 */
public class FundVo {
	private String fundId;
	private String name;
	private String description;
	/**
	 * A value kept as text, so parse it before arithmetic, for example with new BigDecimal("50").
	 * The setter accepts any string, null included.
	 */
	private String fundValue;
	private String pic;
	private String status;
	private String validDate;
	private String count;
	private String remain;

	public String getFundId() {
		return fundId;
	}
	public void setFundId(String fundId) {
		this.fundId = fundId;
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
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getRemain() {
		return remain;
	}
	public void setRemain(String remain) {
		this.remain = remain;
	}
}
