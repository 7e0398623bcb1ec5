/*
 * Holds a count string and a list of ZSMsgVo, each set separately. The count is not derived from
 * the list's size.
 */
package com.zs.bbg.vo;

import java.util.List;

public class MsgGetVo {
	
	private String count;
	private List<ZSMsgVo> zsMsgVos;
	
	
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public List<ZSMsgVo> getZsMsgVos() {
		return zsMsgVos;
	}
	public void setZsMsgVos(List<ZSMsgVo> zsMsgVos) {
		this.zsMsgVos = zsMsgVos;
	}
	
	
	

}
