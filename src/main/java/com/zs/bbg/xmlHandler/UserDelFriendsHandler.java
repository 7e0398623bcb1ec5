package com.zs.bbg.xmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 删除好友的结果: true when the Result text is OK, in any case.
 */
public class UserDelFriendsHandler extends XmlHandler {

	private boolean result;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = false;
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
			result = builder.toString().equalsIgnoreCase("OK");
		}
	}

	public boolean getUserDelFriendResult() {
		return result;
	}
}
