/*
 * Holds a single string, tickurl, with a getter and a setter.
 */
package com.zs.bbg.vo;

public class TicketVo {
	private String tickurl;

	public String getTickurl() {
		return tickurl;
	}

	public void setTickurl(String tickurl) {
		this.tickurl = tickurl;
	}

}
