/*
 * Parses an offline message list. startDocument makes a MsgGetVo and gives it an empty message
 * list. Each ZSMsg start tag makes a new ZSMsgVo, the field tags inside it fill it, and the ZSMsg
 * end tag appends it. Count is stored as text and is never compared with the number of messages
 * read.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.MsgGetVo;
import com.zs.bbg.vo.ZSMsgVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 离线消息 handler: reads a Msg_get_Response (Count, then ZSMsgs/ZSMsg) into a MsgGetVo.
 */
public class GetMsgListHandler extends XmlHandler {

	private MsgGetVo msgGetVo;
	private List<ZSMsgVo> zsMsgVos;
	/**
	 * The message being filled. It is null until the first ZSMsg starts, so MsgCode through
	 * ClickEvent must appear inside a ZSMsg.
	 */
	private ZSMsgVo zsMsgVo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		msgGetVo = new MsgGetVo();
		zsMsgVos = new ArrayList<ZSMsgVo>();
		msgGetVo.setZsMsgVos(zsMsgVos);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("ZSMsg")) {
			zsMsgVo = new ZSMsgVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Count")) {
			msgGetVo.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("MsgCode")) {
			zsMsgVo.setMsgCode(builder.toString());
		} else if (localName.equalsIgnoreCase("MsgType")) {
			zsMsgVo.setMsgType(builder.toString());
		} else if (localName.equalsIgnoreCase("From")) {
			zsMsgVo.setFrom(builder.toString());
		} else if (localName.equalsIgnoreCase("To")) {
			zsMsgVo.setTo(builder.toString());
		} else if (localName.equalsIgnoreCase("Body")) {
			zsMsgVo.setBody(builder.toString());
		} else if (localName.equalsIgnoreCase("Time")) {
			zsMsgVo.setTime(builder.toString());
		} else if (localName.equalsIgnoreCase("ReveivedEvent")
				|| localName.equalsIgnoreCase("ReceivedEvent")) {
			zsMsgVo.setReceivedEvent(builder.toString());
		} else if (localName.equalsIgnoreCase("ReadEvent")) {
			zsMsgVo.setReadEvent(builder.toString());
		} else if (localName.equalsIgnoreCase("ClickEvent")) {
			zsMsgVo.setClickEvent(builder.toString());
		} else if (localName.equalsIgnoreCase("ZSMsg")) {
			zsMsgVos.add(zsMsgVo);
		}
	}

	public MsgGetVo getMsgList() {
		return msgGetVo;
	}
}
