/*
 * Builds a ReturnArrayVo that holds every Address element under Addresses, plus the reported
 * Count, during SAX parsing. The result is made in startDocument, and the list is made when
 * Addresses opens. Each Address object is filled as its child tags close and is appended when its
 * own tag closes. getAddressList joins the list and the result afterwards.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.AddressVo;
import com.zs.bbg.vo.ReturnArrayVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressListHandler extends XmlHandler {
	private List<AddressVo> addressList;
	private AddressVo addressVo = null;
	private ReturnArrayVo result;
	@Override
	public void characters(char[] tagValue, int index, int len)throws SAXException {
		super.characters(tagValue, index, len);
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new ReturnArrayVo();
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if(localName.equalsIgnoreCase("Addresses")){
			addressList = new ArrayList<AddressVo>();
		}
		if(localName.equalsIgnoreCase("Address")){
			addressVo = new AddressVo();
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Count only touches result, not the current address, so it may close before or after the
		// addresses.
		if(localName.equalsIgnoreCase("Count")){
			if(result!=null){
				// Non-numeric or empty text makes parseInt throw NumberFormatException out of the
				// parse.
				result.setCount(Integer.parseInt(builder.toString()));
			}
		}else if(localName.equalsIgnoreCase("isDefault")){
			addressVo.setIsDefault(builder.toString());
		}else if(localName.equalsIgnoreCase("ID")){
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
		}else if(localName.equalsIgnoreCase("Address")){
			// Appends the finished address. The new object made next is replaced when the next
			// Address tag opens.
			addressList.add(addressVo);
			addressVo = new AddressVo();
		}
	}
	/**
	 * Call this only after parsing, because result exists only once startDocument has run. The
	 * list is null if no Addresses tag appeared.
	 */
	public ReturnArrayVo getAddressList(){
		result.setData(addressList);
		return result;
	}
	
}
