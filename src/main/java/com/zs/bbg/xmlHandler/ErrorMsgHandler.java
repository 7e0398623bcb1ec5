/*
 * Reads an error response into an ErrorMsgClass. A fresh object is created in startDocument, so
 * each parse starts empty and the object exists even if the document has no error elements.
 * endElement copies the code, msg, sub_code and sub_msg text into it.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ErrorMsgClass;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ErrorMsgHandler extends XmlHandler {

	private ErrorMsgClass errMsg;

	/**
	 * Never null after a parse has started, because startDocument always creates the object.
	 */
	public ErrorMsgClass getErrMsg() {
		return errMsg;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		errMsg = new ErrorMsgClass();
		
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
		// error_response closes after its child elements, so the result code is set last, after
		// code and msg have been read.
		if (localName.equalsIgnoreCase("error_response")) {
			// 如果返回错误信息，此值设为1
			errMsg.setResultCode("1");
		} else if (localName.equalsIgnoreCase("code")) {
			errMsg.setCode(builder.toString());
		} else if (localName.equalsIgnoreCase("msg")) {
			errMsg.setMsg(builder.toString());
		} else if (localName.equalsIgnoreCase("sub_code")) {
			errMsg.setSubCode(builder.toString());
		} else if (localName.equalsIgnoreCase("sub_msg")) {
			errMsg.setSubMsg(builder.toString());
		}
	}

}
