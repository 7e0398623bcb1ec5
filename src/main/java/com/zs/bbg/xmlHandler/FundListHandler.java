/*
 * Builds a FundVoList from a fund products response: a list-level count plus one FundVo per Fund
 * element. The inFund flag is set when Fund opens and cleared when it closes, so the same Count
 * tag can mean the list count outside a fund and the fund's own count inside one. Each fund is
 * added to the list as it closes. The list is attached to the result when Funds closes.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.utils.StringUtil;
import com.zs.bbg.vo.FundVo;
import com.zs.bbg.vo.FundVoList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FundListHandler extends XmlHandler {

	private FundVo fundVo;
	private FundVoList fundVoList;
	private ArrayList<FundVo> fundVos;
	/**
	 * True only between a Fund's opening and closing tags; it decides where a Count element goes.
	 */
	private boolean inFund;

	public FundVoList getFundVos() {
		return fundVoList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		// The root response element creates the result; a top-level Count or a closing Funds needs
		// it to have opened first.
		if (localName.equalsIgnoreCase("Fund_Products_get_Response")) {
			fundVoList = new FundVoList();
		}
		if (localName.equalsIgnoreCase("Funds")) {
			fundVos = new ArrayList<FundVo>();
		}
		if (localName.equalsIgnoreCase("Fund")) {
			fundVo = new FundVo();
			inFund = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("Count") && !inFund) {
			// Only the first non-empty top-level Count is kept. For example, a top-level Count of 5 followed
			// by a Fund's Count of 2 leaves the list count at 5.
			if (StringUtil.isEmpty(fundVoList.getCount()))
				fundVoList.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("FundId")) {
			fundVo.setFundId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			fundVo.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Description")) {
			fundVo.setDescription(builder.toString());
		} else if (localName.equalsIgnoreCase("FundValue")) {
			fundVo.setFundValue(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic")) {
			fundVo.setPic(builder.toString());
		} else if (localName.equalsIgnoreCase("Status")) {
			fundVo.setStatus(builder.toString());
		} else if (localName.equalsIgnoreCase("ValidDate")) {
			fundVo.setValidDate(builder.toString());
		} else if (localName.equalsIgnoreCase("Count")) {
			fundVo.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("Remain")) {
			fundVo.setRemain(builder.toString());
		} else if (localName.equalsIgnoreCase("Fund")) {
			// After the finished fund is added, a new FundVo is prepared, so field elements
			// arriving after the close do not change the stored fund.
			FundVo tempfundVo = fundVo;
			fundVos.add(tempfundVo);
			fundVo = new FundVo();
			inFund = false;
		} else if (localName.equalsIgnoreCase("Funds")) {
			fundVoList.setFundList(fundVos);
		}
	}

}
