/*
 * Parses a picture upload reply. startDocument makes a fresh ChatPicAddVo, and endElement copies
 * the text of Result, PicSmallUrl and PicBigUrl into it. Names are matched without regard to case
 * or to where they sit in the tree.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ChatPicAddVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 聊天图片上传 handler: reads a Msg_Pic_add_Response (Result, PicSmallUrl, PicBigUrl).
 */
public class ChatPicAddHandler extends XmlHandler {

	private ChatPicAddVo chatPicVo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		chatPicVo = new ChatPicAddVo();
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
		if (localName.equalsIgnoreCase("Result")) {
			chatPicVo.setResult(builder.toString());
		} else if (localName.equalsIgnoreCase("PicSmallUrl")) {
			chatPicVo.setPicSmallUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("PicBigUrl")) {
			chatPicVo.setPicBigUrl(builder.toString());
		}
	}

	/**
	 * Null before the first parse; each parse makes a new object rather than reusing the old one.
	 */
	public ChatPicAddVo getChatPicVo() {
		return chatPicVo;
	}
}
