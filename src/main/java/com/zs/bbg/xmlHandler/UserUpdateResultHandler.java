/*
 * Parses a user info update reply into a UserUpdateResult that holds the raw Result text.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.UserUpdateResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the Result of a user info update.
 */
public class UserUpdateResultHandler extends XmlHandler {

	private UserUpdateResult userUpdateResult;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		userUpdateResult = new UserUpdateResult();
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
		// Unlike ResultOkHandler, this is not compared with OK here; the text, including any
		// surrounding whitespace, is stored as it is.
		if (localName.equalsIgnoreCase("Result")) {
			userUpdateResult.setResult(builder.toString());
		}
	}

	/**
	 * Null until a document has been parsed.
	 */
	public UserUpdateResult getUserUpdateResult() {
		return userUpdateResult;
	}
}
