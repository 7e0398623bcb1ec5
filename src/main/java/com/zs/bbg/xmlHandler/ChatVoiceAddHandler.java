/*
 * Parses a voice upload reply. startDocument makes a fresh ChatVoiceAddVo, and endElement copies
 * the text of Result and VoiceUrl into it, whatever their case.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ChatVoiceAddVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 聊天语音上传 handler: reads a Msg_Voice_add_Response (Result, VoiceUrl).
 */
public class ChatVoiceAddHandler extends XmlHandler {

	private ChatVoiceAddVo chatVoiceVo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		chatVoiceVo = new ChatVoiceAddVo();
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
		// An element that never appears leaves its field untouched, and one that appears twice
		// keeps the later text.
		if (localName.equalsIgnoreCase("Result")) {
			chatVoiceVo.setResult(builder.toString());
		} else if (localName.equalsIgnoreCase("VoiceUrl")) {
			chatVoiceVo.setVoiceUrl(builder.toString());
		}
	}

	public ChatVoiceAddVo getChatVoiceVo() {
		return chatVoiceVo;
	}
}
