/*
 * Builds one ECProductVo from a product XML document as SAX callbacks arrive. When a container or
 * item element opens, startElement creates a fresh object or list for it. When an element closes,
 * endElement copies the text in the inherited builder into the current object that owns that
 * field, adds each finished item to its list, and hands each finished list to the product or
 * attribute. Element names are compared ignoring case, and the first matching branch wins, so the
 * order of the else-if chain decides which object receives a tag. getECProductVo returns the
 * result once parsing is done.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ECProductAttributeVo;
import com.zs.bbg.vo.ECProductOption;
import com.zs.bbg.vo.ECProductPicVo;
import com.zs.bbg.vo.ECProductStockVo;
import com.zs.bbg.vo.ECProductVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ECProductHandler extends XmlHandler {
	/**
	 * Root result, created when Product opens; every product-level setter in endElement needs a
	 * Product element to have opened first.
	 */
	private ECProductVo ecProductVo;

	private List<ECProductStockVo> ecProductStockVos;

	/**
	 * The item being filled; it joins its list only when its own closing tag arrives, so its
	 * values reach the product through the Stocks list handed over on close.
	 */
	private ECProductStockVo ecProductStockVo;

	private List<ECProductAttributeVo> ecProductAttributeVos;

	private ECProductAttributeVo ecProductAttributeVo;

	private List<ECProductPicVo> ecProductPicVos;

	private ECProductPicVo ecProductPicVo;

	private List<ECProductOption> ecProductOptions;

	/**
	 * Current option; options belong to the current attribute, not directly to the product.
	 */
	private ECProductOption ecProductOption;

	/**
	 * Returns null until a Product element has opened; if Product appears more than once, only the
	 * object created last is returned.
	 */
	public ECProductVo getECProductVo() {
		return ecProductVo;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Product")) {
			// A second Product element replaces the earlier object, and anything gathered into it
			// is lost.
			ecProductVo = new ECProductVo();
		} else if (localName.equalsIgnoreCase("Pics")) {
			ecProductPicVos = new ArrayList<ECProductPicVo>();
		} else if (localName.equalsIgnoreCase("Pic")) {
			ecProductPicVo = new ECProductPicVo();
		} else if (localName.equalsIgnoreCase("Attributes")) {
			ecProductAttributeVos = new ArrayList<ECProductAttributeVo>();
		} else if (localName.equalsIgnoreCase("Attribute")) {
			ecProductAttributeVo = new ECProductAttributeVo();
		} else if (localName.equalsIgnoreCase("Stocks")) {
			ecProductStockVos = new ArrayList<ECProductStockVo>();
		} else if (localName.equalsIgnoreCase("Stock")) {
			ecProductStockVo = new ECProductStockVo();
		} else if (localName.equalsIgnoreCase("Options")) {
			ecProductOptions = new ArrayList<ECProductOption>();
		} else if (localName.equalsIgnoreCase("Option")) {
			ecProductOption = new ECProductOption();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("ProductID")) {
			ecProductVo.setProductId(builder.toString());
		} else if (localName.equalsIgnoreCase("ProductName")) {
			ecProductVo.setProductName(builder.toString());
		} else if (localName.equalsIgnoreCase("MainPic")) {
			ecProductVo.setMainPic(builder.toString());
		} else if (localName.equalsIgnoreCase("Price")) {
			ecProductVo.setPrice(builder.toString());
		} else if (localName.equalsIgnoreCase("OldPrice")) {
			ecProductVo.setOldPrice(builder.toString());
		} else if (localName.equalsIgnoreCase("Sales")) {
			ecProductVo.setSales(builder.toString());
		} else if (localName.equalsIgnoreCase("ShipCosts")) {
			ecProductVo.setShipCosts(builder.toString());
		} else if (localName.equalsIgnoreCase("ProductDesc")) {
			ecProductVo.setProductDesc(builder.toString());
		} else if (localName.equalsIgnoreCase("ServiceDesc")) {
			ecProductVo.setServiceDesc(builder.toString());
		} else if (localName.equalsIgnoreCase("CutDown")) {
			ecProductVo.setCutDown(builder.toString());
		} else if (localName.equalsIgnoreCase("TEL")) {
			ecProductVo.setTel(builder.toString());
		} else if (localName.equalsIgnoreCase("IsSaleEnabled")) {
			ecProductVo.setIsSaleEnabled(builder.toString());
		} else if (localName.equalsIgnoreCase("IsEnable")) {
			ecProductVo.setIsEnable(builder.toString());
		} else if (localName.equalsIgnoreCase("Width")) {
			// Width, Height, SmallUrl and BigUrl all go to the picture created by the most recent
			// Pic element.
			ecProductPicVo.setWidth(builder.toString());
		} else if (localName.equalsIgnoreCase("Height")) {
			ecProductPicVo.setHeight(builder.toString());
		} else if (localName.equalsIgnoreCase("SmallUrl")) {
			ecProductPicVo.setSmallUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("BigUrl")) {
			ecProductPicVo.setBigUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic")) {
			// The finished picture is added only when Pic closes; closing Pics then hands the
			// whole list to the product.
			ecProductPicVos.add(ecProductPicVo);
		} else if (localName.equalsIgnoreCase("Pics")) {
			ecProductVo.setEcProductPicVos(ecProductPicVos);
		} else if (localName.equalsIgnoreCase("AttributeId")) {
			ecProductAttributeVo.setAttributeId(builder.toString());
		} else if (localName.equalsIgnoreCase("AttributeName")) {
			ecProductAttributeVo.setAttributeName(builder.toString());
		} else if (localName.equalsIgnoreCase("OptionValue")) {
			// Options nest inside an Attribute. Each closing Option adds to the current list,
			// closing Options hands that list to the current attribute, and closing Attribute then
			// adds the attribute. For example, Attribute > Options > two Option elements gives one
			// attribute holding two options.
			ecProductOption.setOptionVaule(builder.toString());
		} else if (localName.equalsIgnoreCase("OptionText")) {
			ecProductOption.setOptionText(builder.toString());
		} else if (localName.equalsIgnoreCase("Option")) {
			ecProductOptions.add(ecProductOption);
		} else if (localName.equalsIgnoreCase("Options")) {
			ecProductAttributeVo.setEcProductOption(ecProductOptions);
		} else if (localName.equalsIgnoreCase("Attribute")) {
			ecProductAttributeVos.add(ecProductAttributeVo);
		} else if (localName.equalsIgnoreCase("Attributes")) {
			ecProductVo.setEcProductAttributeVos(ecProductAttributeVos);
		} else if (localName.equalsIgnoreCase("StockID")) {
			ecProductStockVo.setStockId(builder.toString());
		} else if (localName.equalsIgnoreCase("StockAttributes")) {
			// StockAttributes is kept as its raw text; it is not parsed into attribute objects.
			ecProductStockVo.setStockAttributes(builder.toString());
		} else if (localName.equalsIgnoreCase("StockCount")) {
			ecProductStockVo.setStockCount(builder.toString());
		} else if (localName.equalsIgnoreCase("Stock")) {
			ecProductStockVos.add(ecProductStockVo);
		} else if (localName.equalsIgnoreCase("Stocks")) {
			// Lists are handed over by reference. A later Stocks element creates a new list and
			// replaces the one the product holds.
			ecProductVo.setEcProductStocks(ecProductStockVos);
		}

	}

}
