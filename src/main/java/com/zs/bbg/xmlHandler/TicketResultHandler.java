/*
 * Parses a ticket reply into a TicketVo that holds the TickUrl text; every other element is
 * ignored.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.TicketVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the TickUrl of a ticket reply into a TicketVo.
 */
public class TicketResultHandler extends XmlHandler {

	private TicketVo ticket;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		ticket = new TicketVo();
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
		// Matching ignores case, so TICKURL also matches, but TicketUrl does not.
		if (localName.equalsIgnoreCase("TickUrl")) {
			ticket.setTickurl(builder.toString());
		}
	}

	public TicketVo getTicket() {
		return ticket;
	}
}
