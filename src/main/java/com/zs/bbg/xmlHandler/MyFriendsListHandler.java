/*
 * Parses a friend-list response into a ReturnArrayVo whose count comes from Count and whose data
 * is a list of MyFriendsVo, one per Friend element. A new result is made at each document start, a
 * new list at Friends and a new entry at each Friend. endElement fills the current entry from
 * builder text and appends it when Friend closes. The list is put into the result only when
 * getMyFriendsList is called, so call it after parsing.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.MyFriendsVo;
import com.zs.bbg.vo.ReturnArrayVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 好友列表解析
 */
public class MyFriendsListHandler extends XmlHandler {
	private ReturnArrayVo result;
	private List<MyFriendsVo> myfriendsList;
	private MyFriendsVo myFriendsVo = null;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new ReturnArrayVo();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (localName.equalsIgnoreCase("Friends")) {
			this.myfriendsList = new ArrayList<MyFriendsVo>();
		}
		if (localName.equalsIgnoreCase("Friend")) {
			this.myFriendsVo = new MyFriendsVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		super.endElement(uri, localName, name);

		if (localName.equalsIgnoreCase("Count")) {
			if (result != null) {
				// Count must be plain integer text. Anything else makes Integer.parseInt throw
				// NumberFormatException, which propagates out of this callback.
				result.setCount(Integer.parseInt(builder.toString()));
			}
		} else if (localName.equalsIgnoreCase("sex")) {
			// These field tags write to the current entry, so they are valid only inside a Friend.
			this.myFriendsVo.setSex(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("UserName")) {
			this.myFriendsVo.setUserName(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("NickName")) {
			this.myFriendsVo.setNikeName(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Avatar")) {
			this.myFriendsVo.setAvatar((builder.toString()).toString());
		} else if (localName.equalsIgnoreCase("age")) {
			this.myFriendsVo.setAge(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Constellation")) {
			this.myFriendsVo.setConstellation(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Birth")) {
			this.myFriendsVo.setBirth(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Friend")) {
			this.myfriendsList.add(myFriendsVo);
			this.myFriendsVo = new MyFriendsVo();
		} 
	}

	/**
	 * result exists only after startDocument has run, so calling this before any parse finds it
	 * null.
	 */
	public ReturnArrayVo getMyFriendsList() {
		result.setData(myfriendsList);
		return result;
	}
}
