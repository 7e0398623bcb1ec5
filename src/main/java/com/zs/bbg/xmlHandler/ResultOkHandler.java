/*
 * Base for Result-only replies. result starts false at each document and becomes true only when
 * the Result text equals OK, ignoring case.
 */
package com.zs.bbg.xmlHandler;

import org.xml.sax.SAXException;

/**
 * 只有一个Result节点的应答: true when the Result text is OK, in any case.
 */
public abstract class ResultOkHandler extends XmlHandler {

	private boolean result;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = false;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Result")) {
			// For example, "ok" gives true, while "OK " with a trailing space gives false.
			result = builder.toString().equalsIgnoreCase("OK");
		}
	}

	public boolean getResult() {
		return result;
	}
}
