/*
 * Reads one Address element from an XML response into an AddressVo during SAX parsing. The object
 * is created when the Address tag opens, and a field is filled each time a known child tag closes,
 * using the text in the inherited builder. The caller reads the object through getAddress once
 * parsing ends.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.AddressVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressHandler extends XmlHandler {
	/**
	 * Null until an Address tag opens. With several Address elements, only the last one survives.
	 */
	private AddressVo addressVo = null;
	@Override
	public void characters(char[] tagValue, int index, int len)throws SAXException {
		super.characters(tagValue, index, len);
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if(localName.equalsIgnoreCase("Address")){
			addressVo = new AddressVo();
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Every value is stored as raw text; ProvinceID, CityID and DistrictID are not parsed into
		// numbers here. Matching ignores case, so postCode and POSTCODE both reach setPostCode.
		if(localName.equalsIgnoreCase("ID")){
			addressVo.setID(builder.toString());
		}else if(localName.equalsIgnoreCase("Name")){
			addressVo.setName(builder.toString());
		}else if(localName.equalsIgnoreCase("Contact")){
			addressVo.setContact(builder.toString());
		}else if(localName.equalsIgnoreCase("Zone")){
			addressVo.setZone(builder.toString());
		}else if(localName.equalsIgnoreCase("Street")){
			addressVo.setStreet(builder.toString());
		}else if(localName.equalsIgnoreCase("ProvinceID")){
			addressVo.setProvinceID(builder.toString());
		}else if(localName.equalsIgnoreCase("CityID")){
			addressVo.setCityID(builder.toString());
		}else if(localName.equalsIgnoreCase("DistrictID")){
			addressVo.setDistrictID(builder.toString());
		}else if(localName.equalsIgnoreCase("postCode")){
			addressVo.setPostCode(builder.toString());
		}else if(localName.equalsIgnoreCase("isDefault")){
			addressVo.setIsDefault(builder.toString());
		}
		
	}
	public AddressVo getAddress(){
		return addressVo;
	}
}
