/*
 * A Result-only handler reporting whether a follow or unfollow reply said OK.
 */
package com.zs.bbg.xmlHandler;

/**
 * 关注/取消关注活动的结果
 */
public class SubjectFollowHandler extends ResultOkHandler {

	public boolean getSubjectFollowResult() {
		return getResult();
	}
}
