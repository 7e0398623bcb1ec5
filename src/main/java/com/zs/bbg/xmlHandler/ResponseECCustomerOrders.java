/*
 * Holds a customer-orders result as plain data: a count kept as text and a list of EBOrderVo
 * entries, each set and read through an unchecked getter and setter.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.EBOrderVo;

import java.util.ArrayList;

public class ResponseECCustomerOrders {
	private String count;
	private ArrayList<EBOrderVo> ecOrders;
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<EBOrderVo> getEcOrders() {
		return ecOrders;
	}
	public void setEcOrders(ArrayList<EBOrderVo> ecOrders) {
		this.ecOrders = ecOrders;
	}
	
	
}
