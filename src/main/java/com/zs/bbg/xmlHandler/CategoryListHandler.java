/*
 * Parses a category list reply with SAX. startDocument makes an empty CategoryList and list. Each
 * Category start tag makes a new Category, which its Code, Name and Pic end tags fill and its own
 * end tag appends. getCategoryList is read once parsing is done.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.Category;
import com.zs.bbg.vo.CategoryList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 圈子分类 handler: collects each Category of a group_Category_get_Response.
 */
public class CategoryListHandler extends XmlHandler {

	private CategoryList categoryList;
	private ArrayList<Category> categories;
	/**
	 * The Category being filled. It is null until the first Category start tag, so Code, Name and
	 * Pic must sit inside a Category.
	 */
	private Category category;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		categoryList = new CategoryList();
		categories = new ArrayList<Category>();
		categoryList.setCategoryList(categories);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Category")) {
			category = new Category();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Code")) {
			category.setCode(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			category.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic")) {
			category.setPic(builder.toString());
		} else if (localName.equalsIgnoreCase("Category")) {
			// The Category is added only at its end tag, and a repeated Code, Name or Pic inside
			// it keeps the later text.
			categories.add(category);
		}
	}

	public CategoryList getCategoryList() {
		return categoryList;
	}
}
