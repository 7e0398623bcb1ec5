/*
 * Base SAX handler for the reply parsers. startDocument makes the text buffer, startElement clears
 * it, and characters appends to it. Subclasses read the buffer in endElement and store it.
 * Subclasses must call super in startDocument and startElement, or builder would be null or would
 * still hold text from earlier elements.
 */
package com.zs.bbg.xmlHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XmlHandler Class: base of every response handler. It keeps the text of the element being
 * read in builder and leaves endElement to the subclasses, which read builder there.
 */
public abstract class XmlHandler extends DefaultHandler {

	/**
	 * Holds the text of the element being read. It is created in startDocument, so
	 * characters() must never run before that callback.
	 */
	protected StringBuilder builder;

	/**
	 * SAX may deliver one text node in several chunks, so the text is appended rather than
	 * assigned. Subclasses should read builder in endElement, where the whole text is
	 * available.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// For example, text "abc" delivered as "ab" and then "c" reads as "abc" at the end tag.
		builder.append(ch, start, length);
	}

	/**
	 * Called when the document starts
	 */
	@Override
	public void startDocument() throws SAXException {
		// The buffer is made new at document start, so a handler reused for a second document
		// does not carry over text from the first.
		super.startDocument();
		builder = new StringBuilder();
	}

	/**
	 * On tag start, empty buffer
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The buffer is cleared at each start tag, so it holds only text after the last
		// opening tag. For mixed content, text before a child element is lost once that child
		// starts.
		super.startElement(uri, localName, name, attributes);
		// For <A><B>x</B></A>, builder still holds x at A's end tag, because nothing clears it at
		// end tags.
		builder.setLength(0);
	}
}
