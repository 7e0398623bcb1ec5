/*
 * Parses a location update reply into a LocationInfo that holds the raw Result text. A fresh
 * object is made at each startDocument.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.LocationInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the Result of a Device_Geo_update_Response into a LocationInfo.
 */
public class LocationInfoHandler extends XmlHandler {

	private LocationInfo locationInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		locationInfo = new LocationInfo();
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
			locationInfo.setResult(builder.toString());
		}
	}

	/**
	 * Null until a document has been parsed; after that, the object from the most recent parse.
	 */
	public LocationInfo getLocationInfo() {
		return locationInfo;
	}
}
