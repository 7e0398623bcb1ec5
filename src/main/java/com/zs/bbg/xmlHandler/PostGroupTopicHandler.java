package com.zs.bbg.xmlHandler;

/**
 * 发表/修改话题的结果
 */
public class PostGroupTopicHandler extends ResultOkHandler {
}
