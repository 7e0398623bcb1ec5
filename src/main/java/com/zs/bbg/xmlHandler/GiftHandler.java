/*
 * Collects gifts from a gift list response into a GiftResponseVo that holds a count and the gift
 * list. Opening Gifts_Get_Response creates both the response object and the list. Each Gift
 * element gets a new GiftVo, which its child elements fill as they close, and which is added to
 * the list when Gift closes. The list is stored on the response only when Gifts closes.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.GiftResponseVo;
import com.zs.bbg.vo.GiftVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 礼品handler
 * 
 */
public class GiftHandler extends XmlHandler {
	private GiftVo gift;
	private List<GiftVo> giftList;
	private GiftResponseVo giftResponseVo;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Gifts_Get_Response")) {
			// 如果开始节点是Gifts_Get_Response则实例化List
			giftResponseVo = new GiftResponseVo();
			giftList = new ArrayList<GiftVo>();
		}
		if (localName.equalsIgnoreCase("Gift")) {
			gift = new GiftVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("count")) {
			// Integer.valueOf throws NumberFormatException for empty or non-numeric text, which
			// ends the parse. For example, "12" sets 12 and "" fails. Because matching ignores
			// case, Count also lands here.
			giftResponseVo.setCount(Integer.valueOf(builder.toString()));
		} else if (localName.equalsIgnoreCase("GiftId")) {
			gift.setGiftId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			gift.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Description")) {
			gift.setDescription(builder.toString());
		} else if (localName.equalsIgnoreCase("Point")) {
			gift.setPoint(builder.toString());
		} else if (localName.equalsIgnoreCase("FundValue")) {
			gift.setFundValue(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic")) {
			gift.setPic(builder.toString());
		} else if (localName.equalsIgnoreCase("CategoryId")) {
			gift.setCategoryId(builder.toString());
		} else if (localName.equalsIgnoreCase("CategoryName")) {
			gift.setCategoryName(builder.toString());
		} else if (localName.equalsIgnoreCase("Mark")) {
			gift.setMark(builder.toString());
		} else if (localName.equalsIgnoreCase("MarkValue")) {
			gift.setMarkValue(builder.toString());
		} else if (localName.equalsIgnoreCase("Units")) {
			gift.setUnits(builder.toString());
		} else if (localName.equalsIgnoreCase("Remain")) {
			gift.setRemain(builder.toString());
		} else if (localName.equalsIgnoreCase("Gift")) {
			// Each gift is added when it closes. A document with no Gifts element leaves the
			// response's data unset even if gifts were parsed.
			giftList.add(gift);
		} else if (localName.equalsIgnoreCase("Gifts")) {
			giftResponseVo.setData(giftList);
		}
	}

	/**
	 * Returns the whole response object, not just the list; null if Gifts_Get_Response never
	 * opened.
	 */
	public GiftResponseVo getGiftList() {
		return giftResponseVo;
	}
}
