/*
 * Parses a member card reply. startDocument makes a fresh MemberCardVo, and endElement copies the
 * text of CardNum, CardType, Points, Status and Message into it. Every value stays a string, so
 * Points is not turned into a number here.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.MemberCardVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 会员卡 handler: reads a User_MemberCard_Get_Response into a MemberCardVo.
 */
public class MemberCardInfoHandler extends XmlHandler {

	private MemberCardVo memberCard;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		memberCard = new MemberCardVo();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("CardNum")) {
			memberCard.setCardNum(builder.toString());
		} else if (localName.equalsIgnoreCase("CardType")) {
			memberCard.setCardType(builder.toString());
		} else if (localName.equalsIgnoreCase("Points")) {
			memberCard.setPoints(builder.toString());
		} else if (localName.equalsIgnoreCase("Status")) {// -1:未绑定会员卡
			memberCard.setStatus(builder.toString());
		} else if (localName.equalsIgnoreCase("Message")) {
			memberCard.setMessage(builder.toString());
		}
	}

	public MemberCardVo getMemberCard() {
		return memberCard;
	}
}
