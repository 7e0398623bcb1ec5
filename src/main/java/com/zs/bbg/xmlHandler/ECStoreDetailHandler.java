/*
 * Fills a single ECStoreDetailVo from a store detail document. The object is created when a Store
 * element opens. Each recognised child element's builder text is copied into it as that element
 * closes, and all other elements are ignored.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ECStoreDetailVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ECStoreDetailHandler extends XmlHandler {
	private ECStoreDetailVo ecStoreDetailVo;

	/**
	 * Null until Store has opened; a second Store element replaces the object and drops the first
	 * one's values.
	 */
	public ECStoreDetailVo getECStoreDetailVo() {
		return ecStoreDetailVo;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Store")) {
			ecStoreDetailVo = new ECStoreDetailVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Every branch writes to the object created by Store, so a listed element that closes
		// before Store has opened throws NullPointerException.
		if (localName.equalsIgnoreCase("StoreID")) {
			ecStoreDetailVo.setStoreId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			ecStoreDetailVo.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Logo")) {
			ecStoreDetailVo.setLogo(builder.toString());
		} else if (localName.equalsIgnoreCase("ThemePic")) {
			ecStoreDetailVo.setThemePic(builder.toString());
		} else if (localName.equalsIgnoreCase("DescPic")) {
			ecStoreDetailVo.setDescPic(builder.toString());
		} else if (localName.equalsIgnoreCase("ShortDesc")) {
			ecStoreDetailVo.setShortDesc(builder.toString());
		} else if (localName.equalsIgnoreCase("Desc")) {
			// Names are compared ignoring case, so any casing of Desc fills the description.
			ecStoreDetailVo.setDesc(builder.toString());
		} else if (localName.equalsIgnoreCase("TEL")) {
			ecStoreDetailVo.setTel(builder.toString());
		} else if (localName.equalsIgnoreCase("GroupID")) {
			ecStoreDetailVo.setGroupId(builder.toString());
		} else if (localName.equalsIgnoreCase("CustomerServiceCode")) {
			ecStoreDetailVo.setCustomerServiceCode(builder.toString());
		}
	}
}
