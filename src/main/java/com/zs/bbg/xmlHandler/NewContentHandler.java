/*
 * Parses a new-content reply into a NewContent, copying the AppLaunchScreen and IsNewGroupTopic
 * texts as they are. A fresh object is made for each document.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.NewContent;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 新内容 handler: launch screen picture and the number of new group topics.
 */
public class NewContentHandler extends XmlHandler {

	private NewContent newContent;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		newContent = new NewContent();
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
		if (localName.equalsIgnoreCase("AppLaunchScreen")) {
			newContent.setAppLaunchScreen(builder.toString());
		} else if (localName.equalsIgnoreCase("IsNewGroupTopic")) {
			newContent.setIsNewGroupTopic(builder.toString());
		}
	}

	public NewContent getNewContent() {
		return newContent;
	}
}
