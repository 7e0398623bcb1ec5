/*
 * Turns a dynamics response into a ReturnArrayVo whose data is a list of SituationVo entries, plus
 * an optional total count. A new list starts at either of two response root names, and a new entry
 * starts at each Item. endElement fills the current entry from the inherited builder, sorting type
 * and url text into image or voice fields. At each Item close the entry is added to the list, and
 * a fresh entry takes its place.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.SituationVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SituationListHandler extends XmlHandler {

	private ReturnArrayVo result;
	private SituationVo situation;
	private List<SituationVo> situationsList;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		result = new ReturnArrayVo();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Dynamics_Get_Response")
				|| localName.equalsIgnoreCase("User_Dynamics_Get_Response")) {
			// The list exists only once a response root opens; an Item closing before that would
			// fail on the null list.
			situationsList = new ArrayList<SituationVo>();
		}
		if (localName.equalsIgnoreCase("Item")) {
			situation = new SituationVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Count")) {
			// Count is kept only while no Item has started. Because each Item close puts a fresh
			// object in situation, it is never null again, so a Count inside items is ignored.
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text.
			if(situation==null)
			result.setCount(Integer.parseInt(builder.toString()));
		} else if (localName.equalsIgnoreCase("targettype")) {
			situation.setTargetType(builder.toString());
		} else if (localName.equalsIgnoreCase("targetID")) {
			situation.setTargetID(builder.toString());
		} else if (localName.equalsIgnoreCase("time")) {
			situation.setTime(builder.toString());
		} else if (localName.equalsIgnoreCase("title")) {
			situation.setTitle(builder.toString());
		} else if (localName.equalsIgnoreCase("name")) {
			situation.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("content")) {
			situation.setContent(builder.toString());
		} else if (localName.equalsIgnoreCase("type")) {
			// The substring checks are case-sensitive. A type of img or imgvoice sets only the
			// image flag, voice sets only the voice flag, and anything else sets neither.
			if (builder.toString().contains("img")) {
				situation.setHasContainsImgType(true);
			} else if (builder.toString().contains("voice")) {
				situation.setHasContainsVoiceType(true);
			}
		} else if (localName.equalsIgnoreCase("url")) {
			// A url containing /Img/ becomes the image url and one containing /Audio/ becomes the
			// voice url. Any other url is dropped.
			if (builder.toString().contains("/Img/")) {
				situation.setImgUrl(builder.toString());
			} else if (builder.toString().contains("/Audio/")) {
				situation.setVoiceUrl(builder.toString());
			}
		} else if (localName.equalsIgnoreCase("descript")) {
			situation.setDescript(builder.toString());
		} else if (localName.equalsIgnoreCase("Item")) {
			situationsList.add(situation);
			// Replacing the object right after adding it keeps later tags from altering the stored
			// entry.
			situation = new SituationVo();
		}
	}

	/**
	 * Attaches the list at call time; data is null if neither response root appeared.
	 */
	public ReturnArrayVo getActivitiesList() {
		result.setData(situationsList);
		return result;
	}
}
