/*
 * Reads one topic and its pictures from SAX events into a TopicVo. A Topic start creates the
 * topic, a PicList start creates the picture list, and each pic start creates a picture object.
 * endElement copies the inherited builder's text into the topic or the current picture. Each
 * picture is added when its pic element closes, and the list is attached to the topic when PicList
 * closes.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.GroupTopicImgVo;
import com.zs.bbg.vo.TopicVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TopicDetailHandler extends XmlHandler {

	private TopicVo topicVo;
	private List<GroupTopicImgVo> picList;
	private GroupTopicImgVo groupTopicImgVo;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Topic")) {
			// The topic exists only after a Topic element opens; any topic field that closes
			// before that fails on null.
			topicVo = new TopicVo();
		}
		if (localName.equalsIgnoreCase("PicList")) {
			picList = new ArrayList<GroupTopicImgVo>();
		}
		if (localName.equalsIgnoreCase("pic")) {
			groupTopicImgVo = new GroupTopicImgVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("TopicId")) {
			topicVo.setTopicId(builder.toString());
		} else if (localName.equalsIgnoreCase("GroupName")) {
			topicVo.setGroupName(builder.toString());
		} else if (localName.equalsIgnoreCase("GroupId")) {
			topicVo.setGroupId(builder.toString());
		} else if (localName.equalsIgnoreCase("Content")) {
			topicVo.setTopicContent(builder.toString());
		} else if (localName.equalsIgnoreCase("ReplyCount")) {
			// ReplyCount text is stored through setTopicComment.
			topicVo.setTopicComment(builder.toString());
		} else if (localName.equalsIgnoreCase("url")) {
			groupTopicImgVo.setUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("Size")) {
			groupTopicImgVo.setSize(builder.toString());
		} else if (localName.equalsIgnoreCase("PicDesc")) {
			groupTopicImgVo.setPicDesc(builder.toString());
		} else if (localName.equalsIgnoreCase("pic")) {	
			picList.add(groupTopicImgVo);
			// A new picture object takes the place of the added one, so url, Size and PicDesc
			// after this pic cannot change it.
			groupTopicImgVo = new GroupTopicImgVo();
		} else if (localName.equalsIgnoreCase("PicList")) {
			// Links the list object itself, so a later PicList start replaces the topic's pictures
			// only when it closes.
			topicVo.setTopicImgs(picList);
		} else if (localName.equalsIgnoreCase("UserName")) {
			// UserName text goes to setTopicFromOfNickName and NickName text to setTopicFrom.
			topicVo.setTopicFromOfNickName(builder.toString());
		} else if (localName.equalsIgnoreCase("NickName")) {
			topicVo.setTopicFrom(builder.toString());
		} else if (localName.equalsIgnoreCase("GroupLogo")) {
			topicVo.setGroupHead(builder.toString());
		}else if (localName.equalsIgnoreCase("Time")) {
			topicVo.setTopicTime(builder.toString());
		}else if (localName.equalsIgnoreCase("Permission")) {
			topicVo.setPermission(builder.toString());
		}
	}
	
	/**
	 * Returns null when no Topic element was parsed.
	 */
	public TopicVo getTopicVo(){
		return topicVo;
	}
}
