/*
 * Reads one ZSMsg chat message element into a ZSMsgVo during SAX parsing. The ZSMsg start tag
 * creates the object, and each known child tag, when it closes, stores the builder text in the
 * matching field. getZSMsgVo returns the object after parsing, or null if no ZSMsg tag appeared.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ZSMsgVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChatMsgHandler extends XmlHandler {
    private ZSMsgVo zsMsgVo;

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if(localName.equalsIgnoreCase("ZSMsg")){
            zsMsgVo = new ZSMsgVo();
        }
    }

    /**
     * Every value, including Time and the three event fields, is kept as raw text. A field tag
     * that closes before any ZSMsg tag has opened finds zsMsgVo still null.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equalsIgnoreCase("MsgCode")) {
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
        } else if (localName.equalsIgnoreCase("ReveivedEvent")) {
            zsMsgVo.setReceivedEvent(builder.toString());
        } else if (localName.equalsIgnoreCase("ReadEvent")) {
            zsMsgVo.setReadEvent(builder.toString());
        } else if (localName.equalsIgnoreCase("ClickEvent")) {
            zsMsgVo.setClickEvent(builder.toString());
        }
    }

    public ZSMsgVo getZSMsgVo() {
        return zsMsgVo;
    }
}
