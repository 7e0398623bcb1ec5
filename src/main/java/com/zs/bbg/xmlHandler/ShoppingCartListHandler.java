/*
 * Builds a shopping cart from SAX events: a ReturnArrayVo carrying the cart total and a list of
 * store groups, each holding its own item list. startElement creates a fresh list or value object
 * when Stores, Store, Items or Item opens. endElement copies the text gathered in the inherited
 * builder into whichever store or item is current. As elements close, items are linked into the
 * item list, that list into its store, and the store into the store list. Tag names are matched by
 * local name, ignoring case, and getShoppingList is meant to be read after parsing ends.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.ShoppingCartChildVo;
import com.zs.bbg.vo.ShoppingCartGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShoppingCartListHandler extends XmlHandler {

	/**
	 * Result object; it is created in startDocument, so it is null until parsing begins.
	 */
	private ReturnArrayVo returnArrayVo;
	/**
	 * Store being filled; each opening Store replaces it, so store fields are written to the Store
	 * opened most recently.
	 */
	private ShoppingCartGroupVo shoppingCartGroupVo=null;
	/**
	 * Item being filled; each opening Item replaces it, and it is added to the item list only when
	 * that Item closes.
	 */
	private ShoppingCartChildVo shoppingCartChildVo=null;
	private List<ShoppingCartGroupVo> shoppingCartGroupList;
	private List<ShoppingCartChildVo> shoppingCartChildList;
	/**
	 * True until the first TotalCost closes; after that it stays false for the rest of this
	 * handler's life.
	 */
	private boolean isOuter=true;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		returnArrayVo=new ReturnArrayVo();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		if(localName.equalsIgnoreCase("Stores")){
			shoppingCartGroupList=new ArrayList<ShoppingCartGroupVo>();
		}else if (localName.equalsIgnoreCase("Store")) {
			shoppingCartGroupVo=new ShoppingCartGroupVo();
		}else if (localName.equalsIgnoreCase("Items")) {
			shoppingCartChildList=new ArrayList<ShoppingCartChildVo>();
		}else if (localName.equalsIgnoreCase("Item")) {
			shoppingCartChildVo=new ShoppingCartChildVo();
		}
				
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(localName.equalsIgnoreCase("TotalCost")){
			// the first TotalCost belongs to the whole cart, later ones to a store
			if (isOuter) {
				returnArrayVo.setTotalCost(builder.toString());
				// The flag is never set back, so in a cart with two stores the second and third
				// TotalCost values both go to the store opened most recently.
				isOuter=false;
			}else {
				shoppingCartGroupVo.setTotalCost(builder.toString());
			}
		}else if (localName.equalsIgnoreCase("Name")) {
			shoppingCartGroupVo.setName(builder.toString());
		}else if (localName.equalsIgnoreCase("TotalCount")) {
			shoppingCartGroupVo.setTotalCount(builder.toString());
		}else if (localName.equalsIgnoreCase("Store")) {
			// The store is added when it closes, after its Items list was already attached at the
			// Items close further down.
			shoppingCartGroupList.add(shoppingCartGroupVo);
		}else if (localName.equalsIgnoreCase("ItemID")) {
			shoppingCartChildVo.setItemID(builder.toString());
		}else if (localName.equalsIgnoreCase("RemainCount")) {
			shoppingCartChildVo.setRemainCount(builder.toString());
		}else if (localName.equalsIgnoreCase("ProductName")) {
			shoppingCartChildVo.setProductName(builder.toString());
		}else if (localName.equalsIgnoreCase("StockUnitName")) {
			shoppingCartChildVo.setStockUnitName(builder.toString());
		}else if (localName.equalsIgnoreCase("MainPic")) {
			shoppingCartChildVo.setMainPic(builder.toString());
		}else if (localName.equalsIgnoreCase("Price")) {
			shoppingCartChildVo.setPrice(builder.toString());
		}else if (localName.equalsIgnoreCase("ProductId")) {
			shoppingCartChildVo.setProductId(builder.toString());
		}else if (localName.equalsIgnoreCase("StockId")) {
			shoppingCartChildVo.setStockId(builder.toString());
		}else if (localName.equalsIgnoreCase("isEnable")) {
			shoppingCartChildVo.setIsEnable(builder.toString());
		}else if (localName.equalsIgnoreCase("OldPrice")) {
			// The OldPrice text is stored as the item's cost price.
			shoppingCartChildVo.setCostPrice(builder.toString());
		}else if (localName.equalsIgnoreCase("Count")) {
			shoppingCartChildVo.setCount(builder.toString());
		}else if (localName.equalsIgnoreCase("Cost")) {
			shoppingCartChildVo.setCost(builder.toString());
		}else if (localName.equalsIgnoreCase("Item")) {
			shoppingCartChildList.add(shoppingCartChildVo);
		}else if (localName.equalsIgnoreCase("Items")) {
			// Links the whole item list to the current store; the next Items start builds a new
			// list, so earlier stores keep theirs.
			shoppingCartGroupVo.setChildList(shoppingCartChildList);
		}
		// The builder is read above, before the base class's endElement runs.
		super.endElement(uri, localName, name);
	}
	
	/**
	 * Attaches the store list at call time; data stays null if no Stores element was seen, and a
	 * call before startDocument fails on the null result.
	 */
	public ReturnArrayVo getShoppingList(){
		returnArrayVo.setData(shoppingCartGroupList);
		return returnArrayVo;
	}
}
