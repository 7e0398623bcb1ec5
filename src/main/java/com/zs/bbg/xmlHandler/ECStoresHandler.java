/*
 * Parses a store listing into an ECStoresVo that holds stores, each with its own list of products.
 * Unlike the other handlers here, both callbacks do their own work before calling the superclass.
 * Products gathered between a Store's opening and closing tags are attached to that store when it
 * closes. The store list is attached to the root when Stores closes.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ECProductVo;
import com.zs.bbg.vo.ECStoreVo;
import com.zs.bbg.vo.ECStoresVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @describe:获取电商
 * */
public class ECStoresHandler extends XmlHandler {
	private ECStoresVo ecStoresVo;
	/**
	 * Store list built while parsing; it reaches the root object only when Stores closes.
	 */
	private List<ECStoreVo> ecStoresVos;

	private ECStoreVo ecStoreVo;

	/**
	 * Recreated on each Products element. If a Store has no Products element, closing it attaches
	 * the list still held from the previous store, or null for the first store.
	 */
	private List<ECProductVo> ecProductVos;

	private ECProductVo ecProductVo;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("Stores")) {
			ecStoresVo = new ECStoresVo();
			ecStoresVos = new ArrayList<ECStoreVo>();
		} else if (localName.equalsIgnoreCase("Store")) {
			ecStoreVo = new ECStoreVo();
		} else if (localName.equalsIgnoreCase("Products")) {
			ecProductVos = new ArrayList<ECProductVo>();
		} else if (localName.equalsIgnoreCase("Product")) {
			ecProductVo = new ECProductVo();
		}

		// The superclass is called only after the branch above has created any new objects.
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Builder text is read here, before super.endElement is called at the end of this method.
		if (localName.equalsIgnoreCase("StoreID")) {
			ecStoreVo.setStoreId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			ecStoreVo.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Logo")) {
			ecStoreVo.setLogo(builder.toString());
		} else if (localName.equalsIgnoreCase("ThemePic")) {
			ecStoreVo.setThemePic(builder.toString());
		} else if (localName.equalsIgnoreCase("ProductCount")) {
			ecStoreVo.setProductCount(builder.toString());
		} else if (localName.equalsIgnoreCase("isRecomend")) {
			// The element names isRecomend and RecomendSort are matched exactly as spelled and
			// fill the recommend fields.
			ecStoreVo.setIsRecommend(builder.toString());
		} else if (localName.equalsIgnoreCase("RecomendSort")) {
			ecStoreVo.setRecommendSort(builder.toString());
		} else if (localName.equalsIgnoreCase("isType")) {
			ecStoreVo.setIsType(builder.toString());
		} else if (localName.equalsIgnoreCase("ProductID")) {
			ecProductVo.setProductId(builder.toString());
		} else if (localName.equalsIgnoreCase("ProductName")) {
			ecProductVo.setProductName(builder.toString());
		} else if (localName.equalsIgnoreCase("MainPic")) {
			ecProductVo.setMainPic(builder.toString());
		} else if (localName.equalsIgnoreCase("Price")) {
			ecProductVo.setPrice(builder.toString());
		} else if (localName.equalsIgnoreCase("OldPrice")) {
			ecProductVo.setOldPrice(builder.toString());
		} else if (localName.equalsIgnoreCase("Product")) {
			ecProductVos.add(ecProductVo);
		} else if (localName.equalsIgnoreCase("Store")) {
			// Closing Store attaches the current product list and then adds the store. For
			// example, a Store containing two Product elements yields a store whose product list
			// holds two entries.
			ecStoreVo.setProducts(ecProductVos);
			ecStoresVos.add(ecStoreVo);
		} else if (localName.equalsIgnoreCase("Stores")) {
			ecStoresVo.setStores(ecStoresVos);
		}
		super.endElement(uri, localName, qName);
	}

	/**
	 * Null if no Stores element was opened.
	 */
	public ECStoresVo getECStoresVo() {
		return ecStoresVo;
	}

}
