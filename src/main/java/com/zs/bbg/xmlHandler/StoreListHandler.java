/*
 * Parses a store list. Each Store start tag makes a new StoreVo, the ID, Name, Province and City
 * end tags fill it, and the Store end tag adds it to the list made at startDocument.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.StoreVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 门店 handler: collects each Store of a Stores_get_Response.
 */
public class StoreListHandler extends XmlHandler {

	private List<StoreVo> storeList;
	/**
	 * Null until the first Store starts, so ID, Name, Province and City must appear inside a
	 * Store.
	 */
	private StoreVo storeVo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		storeList = new ArrayList<StoreVo>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Store")) {
			storeVo = new StoreVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("ID")) {
			storeVo.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			storeVo.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Province")) {
			storeVo.setProvince(builder.toString());
		} else if (localName.equalsIgnoreCase("City")) {
			storeVo.setCity(builder.toString());
		} else if (localName.equalsIgnoreCase("Store")) {
			storeList.add(storeVo);
		}
	}

	/**
	 * Empty, not null, after parsing a reply that has no Store.
	 */
	public List<StoreVo> getStoreList() {
		return storeList;
	}
}
