/*
 * Keeps the raw text of the last Result element in a reply, reset to the empty string at each
 * document start.
 */
package com.zs.bbg.xmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Returns the text of the Result element as it is: "OK", a stock count or a pay sign, by method.
 */
public class ResultValueHandler extends XmlHandler {

	private String resultValue;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		resultValue = "";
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
			// The text is not trimmed, so whitespace around it in the reply stays in the value. A
			// reply without Result yields the empty string.
			resultValue = builder.toString();
		}
	}

	public String getResultValue() {
		return resultValue;
	}
}
