/*
 * Parses the reply to a friend invitation into an InviteFriendAddeVo, copying only the Result
 * text.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.InviteFriendAddeVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 邀请好友参加活动的结果: reads the Result element into a InviteFriendAddeVo.
 */
public class InviteFriendsAddHandler extends XmlHandler {

	private InviteFriendAddeVo result;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new InviteFriendAddeVo();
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
		// Every other element is ignored, and a later Result overwrites an earlier one.
		if (localName.equalsIgnoreCase("Result")) {
			result.setResult(builder.toString());
		}
	}

	public InviteFriendAddeVo getInviteFriendAdde() {
		return result;
	}
}
