/*
 * Reads a user profile from SAX events into a UserInfoDetail. The object is created only when
 * user_Info_Get_Response opens. Each later closing tag copies the inherited builder's text into
 * the matching field, and four count tags are parsed as integers.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.UserInfoDetail;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserInfoDetailHandler extends XmlHandler {
	
	/**
	 * Package-private. Stays null unless user_Info_Get_Response opens, so in that case any field
	 * tag fails on null and getUserInfoDetail returns null.
	 */
	UserInfoDetail userInfo;
	
	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		// Unlike the other handlers, this one creates no result here; the profile is made when the
		// response element starts.
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("user_Info_Get_Response")) {
			userInfo=new UserInfoDetail();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("username")) {
			userInfo.setUserName(builder.toString());
		}else if (localName.equalsIgnoreCase("relation")) {
			// The relation text goes to setRelaction, and dob further down goes to setBirth.
			userInfo.setRelaction(builder.toString());
		}else if (localName.equalsIgnoreCase("nickname")) {
			userInfo.setNickName(builder.toString());
		}else if (localName.equalsIgnoreCase("sex")) {
			userInfo.setSex(builder.toString());
		}else if (localName.equalsIgnoreCase("constellation")) {
			userInfo.setConstellation(builder.toString());
		}else if (localName.equalsIgnoreCase("dob")) {
			userInfo.setBirth(builder.toString());
		}else if (localName.equalsIgnoreCase("contract")) {
			userInfo.setContract(builder.toString());
		}else if (localName.equalsIgnoreCase("AvatarBig")) {
			userInfo.setBigAvatar(builder.toString());
		}else if (localName.equalsIgnoreCase("AvatarMiddle")) {
			userInfo.setMiddleAvatar(builder.toString());
		}else if (localName.equalsIgnoreCase("AvatarSmall")) {
			userInfo.setSmallAvatar(builder.toString());
		}else if (localName.equalsIgnoreCase("PointLevel")) {
			userInfo.setPointLevel(builder.toString());
		}else if (localName.equalsIgnoreCase("Points")) {
			userInfo.setPoints(builder.toString());
		}else if (localName.equalsIgnoreCase("FundValue")) {
			userInfo.setFundValue(builder.toString());
		}else if (localName.equalsIgnoreCase("TrendsCount")) {
			// TrendsCount, ActivitysCount, GroupsCount and FriendsCount use Integer.parseInt,
			// which throws NumberFormatException on empty or non-numeric text such as 12a and so
			// stops the parse.
			userInfo.setTrendsCount(Integer.parseInt(builder.toString()));
		}else if (localName.equalsIgnoreCase("ActivitysCount")) {
			userInfo.setActivitiesCount(Integer.parseInt(builder.toString()));
		}else if (localName.equalsIgnoreCase("GroupsCount")) {
			userInfo.setGroupsCount(Integer.parseInt(builder.toString()));
		}else if (localName.equalsIgnoreCase("FriendsCount")) {
			userInfo.setFriendsCount(Integer.parseInt(builder.toString()));
		}else if (localName.equalsIgnoreCase("jid")) {
			userInfo.setJid(builder.toString());
		}
	}
	
	public UserInfoDetail getUserInfoDetail(){
		return userInfo;
	}

}
