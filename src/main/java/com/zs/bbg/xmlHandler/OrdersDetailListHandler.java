/*
 * Fills one OrdersDetailGroupVo from an order-detail SAX response. Order-level fields go on the
 * group object, an Address block on an AddressVo, and each Item on an OrdersDetailChildVo
 * collected into a list. startElement creates these objects as their tags open, and endElement
 * routes each closing tag's text by name, attaching the address and the item list to the order
 * when their blocks close. Some tag names are shared, so routing uses state or branch order rather
 * than nesting. Read the result with getOrdersDetailGroupVo after parsing.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.AddressVo;
import com.zs.bbg.vo.OrdersDetailChildVo;
import com.zs.bbg.vo.OrdersDetailGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OrdersDetailListHandler extends XmlHandler {
	private OrdersDetailGroupVo detailGroupVo;
	private OrdersDetailChildVo detailChildVo;
	private AddressVo addressVo;
	private List<OrdersDetailChildVo> ordersDetailChildVos;
	/**
	 * Starts true so the first ID seen is taken as the order's. It is then cleared and never set
	 * back in this class, so every later ID is treated as the address's.
	 */
	private boolean isIdOuter = true;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// The branches are exclusive, since one tag name can match at most one of them.
		if (localName.equalsIgnoreCase("Order")) {
			detailGroupVo = new OrdersDetailGroupVo();
		} else if (localName.equalsIgnoreCase("Items")) {
			ordersDetailChildVos = new ArrayList<OrdersDetailChildVo>();
		} else if (localName.equalsIgnoreCase("Item")) {
			detailChildVo = new OrdersDetailChildVo();
		} else if (localName.equalsIgnoreCase("Address")) {
			addressVo = new AddressVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equalsIgnoreCase("ID")) {
			// Example: if Order/ID comes before Address/ID, the first goes to detailGroupVo and
			// the second to addressVo. If the Address block came first, its ID would land on the
			// order instead.
			if (isIdOuter) {
				detailGroupVo.setID(builder.toString());
				isIdOuter = false;
			} else {
				addressVo.setID(builder.toString());
			}
		} else if (localName.equalsIgnoreCase("Code")) {
			detailGroupVo.setCode(builder.toString());
		} else if (localName.equalsIgnoreCase("StoreName")) {
			detailGroupVo.setStoreName(builder.toString());
		} else if (localName.equalsIgnoreCase("PayCode")) {
			detailGroupVo.setPayCode(builder.toString());
		} else if (localName.equalsIgnoreCase("PayChanel")) {
			detailGroupVo.setPayChanel(builder.toString());
		} else if (localName.equalsIgnoreCase("PaidOn")) {
			detailGroupVo.setPaidOn(builder.toString());
		} else if (localName.equalsIgnoreCase("CreateOn")) {
			detailGroupVo.setCreateOn(builder.toString());
		} else if (localName.equalsIgnoreCase("TotalCost")) {
			detailGroupVo.setTotalCost(builder.toString());
		} else if (localName.equalsIgnoreCase("TotalCount")) {
			detailGroupVo.setTotalCount(builder.toString());
		} else if (localName.equalsIgnoreCase("UsePoints")) {
			detailGroupVo.setUsePoints(builder.toString());
		} else if (localName.equalsIgnoreCase("UsePointsCost")) {
			detailGroupVo.setUsePointsCost(builder.toString());
		} else if (localName.equalsIgnoreCase("Save")) {
			detailGroupVo.setSave(builder.toString());
		} else if (localName.equalsIgnoreCase("ShippingCost")) {
			detailGroupVo.setShippingCost(builder.toString());
		} else if (localName.equalsIgnoreCase("ShippingCode")) {
			detailGroupVo.setShippingCode(builder.toString());
		} else if (localName.equalsIgnoreCase("ShippingBy")) {
			detailGroupVo.setShippingBy(builder.toString());
		} else if (localName.equalsIgnoreCase("Tel")) {
			detailGroupVo.setTel(builder.toString());
		} else if (localName.equalsIgnoreCase("Status")) {
			detailGroupVo.setStatus(builder.toString());
		} else if (localName.equalsIgnoreCase("IsNeedInvoice")) {
			detailGroupVo.setIsNeedInvoice(builder.toString());
		} else if (localName.equalsIgnoreCase("InvoiceContent")) {
			detailGroupVo.setInvoiceContent(builder.toString());
		} else if (localName.equalsIgnoreCase("InvoiceTitle")) {
			detailGroupVo.setInvoiceTitle(builder.toString());
		} else if (localName.equalsIgnoreCase("InvoiceType")) {
			detailGroupVo.setInvoiceType(builder.toString());
		} else

		if (localName.equalsIgnoreCase("Name")) {
			addressVo.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Contact")) {
			addressVo.setContact(builder.toString());
		} else if (localName.equalsIgnoreCase("Zone")) {
			addressVo.setZone(builder.toString());
		} else if (localName.equalsIgnoreCase("Street")) {
			addressVo.setStreet(builder.toString());
		} else

		if (localName.equalsIgnoreCase("Address")) {
			// The address is attached when its block closes, after its fields have been set.
			detailGroupVo.setAddressVo(addressVo);
		} else if (localName.equalsIgnoreCase("Items")) {
			detailGroupVo.setOrdersDetailChildVos(ordersDetailChildVos);
		} else if (localName.equalsIgnoreCase("Item")) {
			// The item is appended here, and a fresh one is made by the next Item start tag, not
			// by this branch.
			ordersDetailChildVos.add(detailChildVo);
		} else if (localName.equalsIgnoreCase("ItemID")) {
			detailChildVo.setItemID(builder.toString());
		} else if (localName.equalsIgnoreCase("ProductName")) {
			detailChildVo.setProductName(builder.toString());
		} else if (localName.equalsIgnoreCase("MainPic")) {
			detailChildVo.setMainPic(builder.toString());
		} else if (localName.equalsIgnoreCase("StockUnitName")) {
			detailChildVo.setStockUnitName(builder.toString());
		} else if (localName.equalsIgnoreCase("Count")) {
			// Count always goes to the current item; the order-level total arrives as TotalCount
			// instead.
			detailChildVo.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("Price")) {
			detailChildVo.setPrice(builder.toString());
		} else if (localName.equalsIgnoreCase("OldPrice")) {
			detailChildVo.setOldPrice(builder.toString());
		} else if (localName.equalsIgnoreCase("Cost")) {
			detailChildVo.setCost(builder.toString());
		} else if (localName.equalsIgnoreCase("isEnable")) {
			detailChildVo.setIsEnable(builder.toString());
		} else if (localName.equalsIgnoreCase("ProductId")) {
			detailChildVo.setProductId(builder.toString());
		} else if (localName.equalsIgnoreCase("StockId")) {
			detailChildVo.setStockId(builder.toString());
		}

		// super.endElement runs after this method has read builder, whereas the other handlers
		// call it before reading.
		super.endElement(uri, localName, name);
	}

	/**
	 * Returns the object made by the last Order start tag, or null if none appeared.
	 */
	public OrdersDetailGroupVo getOrdersDetailGroupVo() {
		return detailGroupVo;
	}

}
