/*
 * Parses a gift category list. Each Category start tag makes a new GiftCategoryVo, and the Code,
 * Name and Picture end tags fill it. The Category end tag appends it to a list made fresh at
 * startDocument, so the list is empty when the reply has no Category.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.GiftCategoryVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 礼品分类 handler: collects each Category of a Gift_Category_get_Response.
 */
public class GiftCategoryListHandler extends XmlHandler {

	private List<GiftCategoryVo> giftCategoryList;
	/**
	 * Null until the first Category starts, so Code, Name and Picture must sit inside a Category.
	 */
	private GiftCategoryVo giftCategory;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		giftCategoryList = new ArrayList<GiftCategoryVo>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Category")) {
			giftCategory = new GiftCategoryVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Code")) {
			giftCategory.setCode(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			giftCategory.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Picture")) {
			giftCategory.setPicture(builder.toString());
		} else if (localName.equalsIgnoreCase("Category")) {
			giftCategoryList.add(giftCategory);
		}
	}

	public List<GiftCategoryVo> getGiftCategoryList() {
		return giftCategoryList;
	}
}
