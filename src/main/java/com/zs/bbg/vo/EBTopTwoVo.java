/*
 * Groups two lists of EBListItemVo, topData and bottomData. Setters keep the reference they are
 * given, getters return it, and both lists are null until set.
 */
package com.zs.bbg.vo;

import java.util.List;

/**
 * 业券中心积分商品数据
 *
 */
public class EBTopTwoVo {

	List<EBListItemVo> topData;
	List<EBListItemVo> bottomData;
	public List<EBListItemVo> getTopData() {
		return topData;
	}
	public void setTopData(List<EBListItemVo> topData) {
		this.topData = topData;
	}
	public List<EBListItemVo> getBottomData() {
		return bottomData;
	}
	public void setBottomData(List<EBListItemVo> bottomData) {
		this.bottomData = bottomData;
	}
	
	
	
}
