/*
 * Pairs a total count with one list of GiftVo. count is an int that starts at 0 and is never
 * derived from the list's size.
 */
package com.zs.bbg.vo;

import java.util.List;

/**
 * Gifts of one page and the total count.
 */
public class GiftResponseVo {
	private int count;
	private List<GiftVo> data;

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<GiftVo> getData() {
		return data;
	}
	public void setData(List<GiftVo> data) {
		this.data = data;
	}
}
