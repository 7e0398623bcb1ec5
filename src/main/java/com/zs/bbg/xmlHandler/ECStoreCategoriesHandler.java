/*
 * Collects store categories from a category document into a list. Opening Categories starts a new
 * list, and opening Category starts a new item. endElement copies the builder text into the
 * current item and adds the item to the list when Category closes.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ECStoreCategoryVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @describe:获取电商分类变量
 * 
 * */
public class ECStoreCategoriesHandler extends XmlHandler {
	private ECStoreCategoryVo ecStoreCategoryVo;
	private List<ECStoreCategoryVo> ecStoreCategoryVos;

	/**
	 * Null if no Categories element was seen; a second Categories element starts a new list and
	 * discards the first.
	 */
	public List<ECStoreCategoryVo> getECStoreCategoryVos() {
		return ecStoreCategoryVos;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Categories")) {
			ecStoreCategoryVos = new ArrayList<ECStoreCategoryVo>();
		} else if (localName.equalsIgnoreCase("Category")) {
			ecStoreCategoryVo = new ECStoreCategoryVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("CategoryCode")) {
			ecStoreCategoryVo.setCategoryCode(builder.toString());
		} else if (localName.equalsIgnoreCase("CategoryName")) {
			ecStoreCategoryVo.setCategoryName(builder.toString());
		} else if (localName.equalsIgnoreCase("Logo")) {
			ecStoreCategoryVo.setLogo(builder.toString());
		} else if (localName.equalsIgnoreCase("SubCategories")) {
			// SubCategories is stored as its flat text, not as nested category objects.
			ecStoreCategoryVo.setSubCategories(builder.toString());
		} else if (localName.equalsIgnoreCase("Category")) {
			// Items are added on close, so a Category without a closing tag never reaches the
			// list.
			ecStoreCategoryVos.add(ecStoreCategoryVo);
		}
	}

}
