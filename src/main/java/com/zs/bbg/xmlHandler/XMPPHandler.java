/*
 * Reads one pushed message from SAX events into an XMPPMessage. A fresh message is made at
 * document start. Each closing child tag copies the inherited builder's text into the matching
 * field. When ExtMsg closes, the code is set to OK.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.XMPPMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMPPHandler extends XmlHandler {

	private XMPPMessage msg;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// The message is created per document start, so getMessage is null until a parse begins.
		msg = new XMPPMessage();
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
		// ExtMsg closes after all its children, so the code becomes OK only once that whole
		// element has ended; without it, the code keeps whatever XMPPMessage starts with.
		if (localName.equalsIgnoreCase("ExtMsg")) {// 开头的
			msg.setCode("OK");
		} else if (localName.equalsIgnoreCase("From")) {// 发送人的id
			msg.setFrom(builder.toString());
		} else if (localName.equalsIgnoreCase("Title")) {// 消息标题
			msg.setTitle(builder.toString());
		} else if (localName.equalsIgnoreCase("MsgType")) {// 消息的类型ID
			msg.setType(builder.toString());
		} else if (localName.equalsIgnoreCase("Body")) {// 内容主体
			msg.setContent(builder.toString());
		} else if (localName.equalsIgnoreCase("Url")) {// 超链接
			msg.setUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("Time")) {// 时间
			msg.setTime(builder.toString());
		} else if (localName.equalsIgnoreCase("MsgID")) {// 消息ID
			msg.setMsgID(builder.toString());
		}
	}

	public XMPPMessage getMessage() {
		return msg;
	}

}
