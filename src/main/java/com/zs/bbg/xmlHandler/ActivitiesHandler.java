/*
 * Turns one activity XML response into a single ActivityVo during SAX parsing. An opening Activity
 * tag creates the object. Each known child tag, when it closes, copies the text held in the
 * inherited builder into the matching field. After parsing, the caller reads the object through
 * getActivityVo.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ActivityVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivitiesHandler extends XmlHandler {
	/**
	 * Starts null and stays null until an Activity tag opens, so getActivityVo returns null for
	 * input without one. A second Activity tag replaces the first object, leaving only the last.
	 */
	private ActivityVo activity = null;
	@Override
	public void characters(char[] tagValue, int index, int len)throws SAXException {
		super.characters(tagValue, index, len);
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Tag names are matched ignoring case, so activity and ACTIVITY also start a new object.
		if(localName.equalsIgnoreCase("Activity")){
			activity = new ActivityVo();
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Each field tag needs an Activity tag to have opened first, since activity is null until
		// then. Closing tags not listed in this chain are ignored.
		if(localName.equalsIgnoreCase("ActivityId")){
			activity.setId(builder.toString());
		}else if(localName.equalsIgnoreCase("Title")){
			activity.setTitle(builder.toString());
		}else if(localName.equalsIgnoreCase("Description")){
			activity.setDescription(builder.toString());
		}else if(localName.equalsIgnoreCase("CoverUrl")){
			activity.setCoverUrl(builder.toString());
		}else if(localName.equalsIgnoreCase("DetailPage")){
			activity.setDetailUrl(builder.toString());
		}else if(localName.equalsIgnoreCase("ValidDate")){
			activity.setValidDate(builder.toString());
		}else if(localName.equalsIgnoreCase("CommentsCount")){
			activity.setCommentsCount(builder.toString());
		}else if(localName.equalsIgnoreCase("LikeCount")){
			activity.setLikeCount(builder.toString());
		}else if(localName.equalsIgnoreCase("MemberCount")){
			activity.setMemberCount(builder.toString());
		}else if(localName.equalsIgnoreCase("MaxMember")){
			activity.setMaxMemberCount(builder.toString());
		}else if(localName.equalsIgnoreCase("StoreName")){
			activity.setStoreName(builder.toString());
		}else if(localName.equalsIgnoreCase("Status")){
			activity.setStatus(builder.toString());
		}else if(localName.equalsIgnoreCase("IsJoin")){
			// Only Y, in either case, gives true. N, an empty value or any other text gives false.
			activity.setJoin(builder.toString().equalsIgnoreCase("Y")?true:false);
		}else if(localName.equalsIgnoreCase("IsFollow")){
			activity.setFollow(builder.toString().equalsIgnoreCase("Y")?true:false);
		}else if(localName.equalsIgnoreCase("IsForbidden")){
			activity.setIsForbidden(builder.toString());
		}
	}
	public ActivityVo getActivityVo(){
		return activity;
	}
	
}
