/*
 * A Result-only handler whose getter reports whether Result said OK.
 */
package com.zs.bbg.xmlHandler;

/**
 * 发表活动评论的结果
 */
public class PostActivityCommentHandler extends ResultOkHandler {

	public boolean getPostActivityCommentResult() {
		return getResult();
	}
}
