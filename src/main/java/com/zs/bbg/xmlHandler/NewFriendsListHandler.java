/*
 * Parses several shapes of people-list response into one ReturnArrayVo of NewFriendsVo entries.
 * The container tags Friends, Users, Opens and Phones each start a new list. The record tags
 * Friend, User, Open and Phone each start a new entry, and when a record closes it is appended and
 * replaced. All four shapes share one set of field branches, so an entry gets only the fields its
 * response carries. The list is attached to the result in getNewFriendsList, after parsing.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.NewFriendsVo;
import com.zs.bbg.vo.ReturnArrayVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewFriendsListHandler extends XmlHandler {
	private ReturnArrayVo result;
	private List<NewFriendsVo> newfriendsList;
	private NewFriendsVo newFriendsVo = null;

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

		// Each container tag replaces the list, so if a document held more than one, only the last
		// container's entries would be returned.
		if (localName.equalsIgnoreCase("Friends")
				|| localName.equalsIgnoreCase("Users")
				|| localName.equalsIgnoreCase("Opens")
				|| localName.equalsIgnoreCase("Phones")) {
			this.newfriendsList = new ArrayList<NewFriendsVo>();
		}
		if (localName.equalsIgnoreCase("Friend")
				|| localName.equalsIgnoreCase("User")
				|| localName.equalsIgnoreCase("Open")
				|| localName.equalsIgnoreCase("Phone")) {
			this.newFriendsVo = new NewFriendsVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {

		super.endElement(uri, localName, name);

		if (localName.equalsIgnoreCase("Count")) {
			if (result != null) {
				// Count must be integer text, or Integer.parseInt throws NumberFormatException out
				// of this callback.
				result.setCount(Integer.parseInt(builder.toString()));
			}
		} else if (localName.equalsIgnoreCase("FriendShipID")) {
			// Field branches write to the current entry, so each field must sit inside one of the
			// four record tags.
			this.newFriendsVo.setFriendShipID(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("UserName")) {
			this.newFriendsVo.setUserName(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("NickName")) {
			this.newFriendsVo.setNickName(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Avatar")) {
			this.newFriendsVo.setAvatar((builder.toString()).toString());
		} else if (localName.equalsIgnoreCase("Age")) {
			this.newFriendsVo.setAge(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Sex")) {
			this.newFriendsVo.setSex(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Constellation")) {
			this.newFriendsVo.setConstellation(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("Birth")) {
			this.newFriendsVo.setBirth(builder.toString());
		} else if (localName.equalsIgnoreCase("OpenID")) {
			this.newFriendsVo.setOpenID(builder.toString());
		} else if (localName.equalsIgnoreCase("State")) {
			this.newFriendsVo.setState(builder.toString());
		} else if (localName.equalsIgnoreCase("RequestContent")) {
			this.newFriendsVo.setRequestContent(builder.toString().toString());
		} else if (localName.equalsIgnoreCase("PhoneNum")) {
			this.newFriendsVo.setPhoneNum(builder.toString());
		} else if (localName.equalsIgnoreCase("Friend")
		|| localName.equalsIgnoreCase("Open")) {
			// Both this branch and the next append the current entry and start a new one,
			// whichever record tag closed.
			this.newfriendsList.add(newFriendsVo);
			this.newFriendsVo = new NewFriendsVo();
		} else if (localName.equalsIgnoreCase("User")
				|| localName.equalsIgnoreCase("Phone")) {
			this.newfriendsList.add(newFriendsVo);
			this.newFriendsVo = new NewFriendsVo();
		}
	}

	/**
	 * Sets null data if none of the four container tags appeared. It fails if called before
	 * startDocument has created result.
	 */
	public ReturnArrayVo getNewFriendsList() {
		result.setData(newfriendsList);
		return result;
	}
}
