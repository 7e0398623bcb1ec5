/*
 * Pairs a count string with an ArrayList of FundVo. The count is set separately and is not
 * computed from the list's size.
 */
package com.zs.bbg.vo;

import java.util.ArrayList;

public class FundVoList {
	
	private String count;
	private ArrayList<FundVo> fundList;
	
	
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<FundVo> getFundList() {
		return fundList;
	}
	public void setFundList(ArrayList<FundVo> fundList) {
		this.fundList = fundList;
	}
	
	

}
