/*
 * Parses the reply to a friend request update into a FriendRequestUpdateVo, whose only filled
 * field is the text of the Result element.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.FriendRequestUpdateVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 处理好友请求的结果: reads the Result element into a FriendRequestUpdateVo.
 */
public class FriendsRequestUpdateHandler extends XmlHandler {

	private FriendRequestUpdateVo result;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new FriendRequestUpdateVo();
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
		if (localName.equalsIgnoreCase("Result")) {
			result.setResult(builder.toString());
		}
	}

	/**
	 * Null if no document has been parsed yet, since the object is made in startDocument.
	 */
	public FriendRequestUpdateVo getRequestUpdate() {
		return result;
	}
}
