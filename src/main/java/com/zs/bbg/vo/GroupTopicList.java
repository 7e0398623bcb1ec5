/*
 * count and hasMyGroup are strings set apart from topics. The class does not compute count from
 * the list, so the two can disagree.
 */
package com.zs.bbg.vo;

import java.util.List;

/**
 * 话题数和话题列表
 *
 */
public class GroupTopicList {
	
	private String count;
	private String hasMyGroup;
	private List<TopicVo> topics;

	
	
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getHasMyGroup() {
		return hasMyGroup;
	}
	public void setHasMyGroup(String hasMyGroup) {
		this.hasMyGroup = hasMyGroup;
	}
	public List<TopicVo> getTopics() {
		return topics;
	}
	public void setTopics(List<TopicVo> topics) {
		this.topics = topics;
	}
	
	
	
	

}
