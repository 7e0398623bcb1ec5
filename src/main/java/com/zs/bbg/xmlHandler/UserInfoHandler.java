/*
 * Parses a login or registration reply into a UserInfo. startDocument makes a fresh object, and
 * endElement copies the UserName, NickName, OpenId, AccessToken, SettedStores and Avatar texts
 * into it.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.UserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 登录/注册 handler: reads a User_auth_get_Response or User_add_Response into a UserInfo.
 */
public class UserInfoHandler extends XmlHandler {

	private UserInfo userInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		userInfo = new UserInfo();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("UserName")) {
			userInfo.setUserName(builder.toString());
		} else if (localName.equalsIgnoreCase("NickName")) {
			userInfo.setNickName(builder.toString());
		} else if (localName.equalsIgnoreCase("OpenId")) {
			userInfo.setOpenId(builder.toString());
		} else if (localName.equalsIgnoreCase("AccessToken")) {
			userInfo.setAccessToken(builder.toString());
		} else if (localName.equalsIgnoreCase("SettedStores")) {// "0" 表示还未选择门店
			userInfo.setSettedStores(builder.toString());
		} else if (localName.equalsIgnoreCase("Avatar")) {
			userInfo.setUserHeadUrl(builder.toString());
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
