/*
 * Builds a checkout summary from SAX events: a ReturnArrayVo with order-wide totals and points
 * settings, plus a list of orders, each with an item list and an address. startElement creates a
 * new list, order, item or address when Orders, Order, Items, Item or Address opens. endElement
 * writes the inherited builder's text into the matching current object and links finished items,
 * item lists and addresses into their order, and orders into the list. TotalCost, TotalCount and
 * Save each appear at two levels, and a per-tag flag decides which level receives the value.
 * getShoppingChargeList joins the order list to the result after parsing.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.AddressVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.ShoppingChargeChildVo;
import com.zs.bbg.vo.ShoppingChargeGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShoppingChargeListHandler extends XmlHandler {


	/**
	 * Result object; it is created in startDocument, so it is null before parsing starts.
	 */
	private ReturnArrayVo returnArrayVo;
	private ShoppingChargeGroupVo shoppingChargeGroupVo=null;
	private ShoppingChargeChildVo shoppingChargeChildVo=null;
	/**
	 * Address being filled; it is replaced at each Address start and attached to an order when
	 * Address closes.
	 */
	private AddressVo addressVo;
	private List<ShoppingChargeGroupVo> shoppingChargeGroupList;
	private List<ShoppingChargeChildVo> shoppingChargeChildList;
	/**
	 * These three flags start true and each flips on the first closing of its tag. Nothing sets
	 * them back.
	 */
	private boolean isTotalCostOuter=true;
	private boolean isTotalCountOuter=true;
	private boolean isSavaOuter=true;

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
		if(localName.equalsIgnoreCase("Orders")){
			shoppingChargeGroupList=new ArrayList<ShoppingChargeGroupVo>();
		}else if (localName.equalsIgnoreCase("Order")) {
			shoppingChargeGroupVo=new ShoppingChargeGroupVo();
		}else if (localName.equalsIgnoreCase("Items")) {
			shoppingChargeChildList=new ArrayList<ShoppingChargeChildVo>();
		}else if (localName.equalsIgnoreCase("Item")) {
			shoppingChargeChildVo=new ShoppingChargeChildVo();
		}else if (localName.equalsIgnoreCase("Address")) {
			addressVo=new AddressVo();
		}
				
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// TotalCost is tested in its own if, outside the chain below. It matches none of the later
		// names, so no second branch runs for it.
		if(localName.equalsIgnoreCase("TotalCost")){	
			if (isTotalCostOuter) {
				returnArrayVo.setTotalCost(builder.toString());
				isTotalCostOuter=false;
			}else {
				shoppingChargeGroupVo.setTotalCost(builder.toString());
			}
		}
		if (localName.equalsIgnoreCase("TotalCount")) {
			if (isTotalCountOuter) {
				returnArrayVo.setTotalCount(builder.toString());
				// As with TotalCost, only the first TotalCount and the first Save are taken as
				// order-wide figures. For example, with two orders, the first Save sets the result
				// and the next two set each order's own Save.
				isTotalCountOuter=false;
			}else {
				shoppingChargeGroupVo.setTotalCount(builder.toString());
			}
		}else if (localName.equalsIgnoreCase("Save")) {
			if (isSavaOuter) {
				returnArrayVo.setSave(builder.toString());
				isSavaOuter=false;
			}else {
				shoppingChargeGroupVo.setSave(builder.toString());
			}
		}else if (localName.equalsIgnoreCase("StoreName")) {
			shoppingChargeGroupVo.setStoreName(builder.toString());
		}else if (localName.equalsIgnoreCase("ShippingCost")) {
			shoppingChargeGroupVo.setShippingCost(builder.toString());
		}else if (localName.equalsIgnoreCase("IsNeedInvoice")) {
			shoppingChargeGroupVo.setIsNeedInvoice(builder.toString());
		}else if (localName.equalsIgnoreCase("PointsExchangeRate")) {
			// The four points settings always go to the result, whatever element encloses them.
			returnArrayVo.setPointsExchangeRate(builder.toString());
		}else if (localName.equalsIgnoreCase("Points")) {
			returnArrayVo.setPoints(builder.toString());
		}else if (localName.equalsIgnoreCase("PointsIsEnabled")) {
			returnArrayVo.setPointsIsEnabled(builder.toString());
		}else if (localName.equalsIgnoreCase("PointsPayMin")) {
			returnArrayVo.setPointsPayMin(builder.toString());
		}else if (localName.equalsIgnoreCase("Status")) {
			shoppingChargeGroupVo.setStatus(builder.toString());
		}else if (localName.equalsIgnoreCase("ID")) {
			// ID, Name, Contact, Zone and Street all fill the address opened most recently.
			addressVo.setID(builder.toString());
		}else if (localName.equalsIgnoreCase("Name")) {
			addressVo.setName(builder.toString());
		}else if (localName.equalsIgnoreCase("Contact")) {
			addressVo.setContact(builder.toString());
		}else if (localName.equalsIgnoreCase("Zone")) {
			addressVo.setZone(builder.toString());
		}else if (localName.equalsIgnoreCase("Street")) {
			addressVo.setStreet(builder.toString());
		}else if (localName.equalsIgnoreCase("Address")) {
			// Attaches the address object to the current order; the next Address start makes a new
			// one, so earlier orders keep theirs.
			shoppingChargeGroupVo.setAddressVos(addressVo);
		}else if (localName.equalsIgnoreCase("Order")) {
			// The order is added when it closes, by which time its items and address were already
			// attached.
			shoppingChargeGroupList.add(shoppingChargeGroupVo);
		}else if (localName.equalsIgnoreCase("ItemID")) {
			shoppingChargeChildVo.setItemID(builder.toString());
		}else if (localName.equalsIgnoreCase("ProductName")) {
			shoppingChargeChildVo.setProductName(builder.toString());
		}else if (localName.equalsIgnoreCase("StockUnitName")) {
			shoppingChargeChildVo.setStockUnitName(builder.toString());
		}else if (localName.equalsIgnoreCase("Price")) {
			shoppingChargeChildVo.setPrice(builder.toString());
		}else if (localName.equalsIgnoreCase("OldPrice")) {
			// The OldPrice text is stored as the item's cost price.
			shoppingChargeChildVo.setCostPrice(builder.toString());
		}else if (localName.equalsIgnoreCase("Count")) {
			shoppingChargeChildVo.setCount(builder.toString());
		}else if (localName.equalsIgnoreCase("Cost")) {
			shoppingChargeChildVo.setCost(builder.toString());
		}else if (localName.equalsIgnoreCase("MainPic")) {
			shoppingChargeChildVo.setMainPic(builder.toString());
		}else if (localName.equalsIgnoreCase("ProductId")) {
			shoppingChargeChildVo.setProductId(builder.toString());
		}else if (localName.equalsIgnoreCase("StockId")) {
			shoppingChargeChildVo.setStockId(builder.toString());
		}else if (localName.equalsIgnoreCase("isEnable")) {
			shoppingChargeChildVo.setIsEnable(builder.toString());
		}else if (localName.equalsIgnoreCase("Item")) {
			shoppingChargeChildList.add(shoppingChargeChildVo);
		}else if (localName.equalsIgnoreCase("Items")) {
			shoppingChargeGroupVo.setChildList(shoppingChargeChildList);
		}
		super.endElement(uri, localName, name);
	}
	
	/**
	 * Attaches the order list at call time; data stays null if no Orders element was seen, and a
	 * call before startDocument fails on the null result.
	 */
	public ReturnArrayVo getShoppingChargeList(){
		returnArrayVo.setData(shoppingChargeGroupList);
		return returnArrayVo;
	}
}
