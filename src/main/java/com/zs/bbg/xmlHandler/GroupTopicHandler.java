/*
 * Turns a home-topics SAX response into a GroupTopicList of TopicVo entries, each with its own
 * list of picture entries. startElement makes a fresh object for the response, the topic list, a
 * topic, a picture list and a picture as their tags open. endElement copies the current builder
 * text into the open object, then hangs finished pictures on their topic and finished topics on
 * the response. The current topic and picture live in fields, so a field element is handled
 * correctly only while its owner element is open. Read the result with getGroupTopicList after the
 * parse completes.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.GroupTopicImgVo;
import com.zs.bbg.vo.GroupTopicList;
import com.zs.bbg.vo.TopicVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupTopicHandler extends XmlHandler {
	private GroupTopicList groupTopicList;

	private TopicVo topicVo;

	private List<TopicVo> topicVos;

	private GroupTopicImgVo groupTopicImgVo;

	private List<GroupTopicImgVo> picList;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Home_topics_get_Response")) {
			groupTopicList = new GroupTopicList();
		}
		if (localName.equalsIgnoreCase("Topics")) {
			topicVos = new ArrayList<TopicVo>();
		}
		if (localName.equalsIgnoreCase("Topic")) {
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
		// Count and HasMyGroup belong to the response object, so Home_topics_get_Response must
		// have been opened before them.
		if (localName.equalsIgnoreCase("Count")) {
			groupTopicList.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("HasMyGroup")) {
			groupTopicList.setHasMyGroup(builder.toString());
		} else if (localName.equalsIgnoreCase("TopicId")) {
			topicVo.setTopicId(builder.toString());
		} else if (localName.equalsIgnoreCase("GroupName")) {
			topicVo.setGroupName(builder.toString());
		} else if (localName.equalsIgnoreCase("GroupId")) {
			topicVo.setGroupId(builder.toString());
		} else if (localName.equalsIgnoreCase("Content")) {
			topicVo.setTopicContent(builder.toString());
		} else if (localName.equalsIgnoreCase("ReplyCount")) {
			// The ReplyCount text is kept as the topic's comment value.
			topicVo.setTopicComment(builder.toString());
		} else if (localName.equalsIgnoreCase("url")) {
			groupTopicImgVo.setUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("Size")) {
			groupTopicImgVo.setSize(builder.toString());
		} else if (localName.equalsIgnoreCase("PicDesc")) {
			groupTopicImgVo.setPicDesc(builder.toString());
		} else if (localName.equalsIgnoreCase("pic")) {
			// Each closed pic is appended and replaced, so later pictures don't share one object.
			picList.add(groupTopicImgVo);
			groupTopicImgVo = new GroupTopicImgVo();
		} else if (localName.equalsIgnoreCase("PicList")) {
			// The topic keeps the same list instance that picList points to. A topic with no
			// PicList element gets no setTopicImgs call here.
			topicVo.setTopicImgs(picList);
		} else if (localName.equalsIgnoreCase("UserName")) {
			// UserName and NickName are stored crosswise: the user name goes to
			// setTopicFromOfNickName and the nick name to setTopicFrom.
			topicVo.setTopicFromOfNickName(builder.toString());
		} else if (localName.equalsIgnoreCase("NickName")) {
			topicVo.setTopicFrom(builder.toString());
		} else if (localName.equalsIgnoreCase("LikeState")) {
			topicVo.setLikeState(builder.toString());
		} else if (localName.equalsIgnoreCase("LikeCount")) {
			topicVo.setLikeCount(builder.toString());
		} else if (localName.equalsIgnoreCase("GroupLogo")) {
			// The group logo text is stored as the topic's group head.
			topicVo.setGroupHead(builder.toString());
		} else if (localName.equalsIgnoreCase("Time")) {
			topicVo.setTopicTime(builder.toString());
		} else if (localName.equalsIgnoreCase("Permission")) {
			topicVo.setPermission(builder.toString());
		} else if (localName.equalsIgnoreCase("Topic")) {
			// The finished topic is appended and a fresh one takes its place, so the next topic's
			// fields start on a new object.
			topicVos.add(topicVo);
			topicVo = new TopicVo();
		} else if (localName.equalsIgnoreCase("Topics")) {
			groupTopicList.setTopics(topicVos);
		}

	}

	public GroupTopicList getGroupTopicList() {
		return groupTopicList;
	}

}
