/*
 * Collects every Activity element of an activities list response into a list of ActivityVo during
 * SAX parsing, together with the reported Count. startDocument creates the ReturnArrayVo, and
 * either of two response root tags creates the list. Each Activity start creates an object, its
 * fields are filled as child tags close, and the Activity end appends it. getActivitiesList
 * attaches the list to the result once parsing is done.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.ActivityVo;
import com.zs.bbg.vo.ReturnArrayVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivitiesListHandler extends XmlHandler {
	private List<ActivityVo> activitiesList;
	private ActivityVo activity = null;
	private ReturnArrayVo result;
	@Override
	public void characters(char[] tagValue, int index, int len)throws SAXException {
		super.characters(tagValue, index, len);
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A fresh result is created for each document, so the null check on Count only skips when
		// startDocument has not run.
		result = new ReturnArrayVo();
	}
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Either root tag starts a fresh list. If neither appears, the list stays null and
		// getActivitiesList sets null data.
		if(localName.equalsIgnoreCase("Activities_Get_Response")||localName.equalsIgnoreCase("User_Activities_Get_Response")){
			activitiesList = new ArrayList<ActivityVo>();
		}
		if(localName.equalsIgnoreCase("Activity")){
			activity = new ActivityVo();
		}
	}
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if(localName.equalsIgnoreCase("Count")){
			if(result!=null){
				// Text such as 12 becomes count 12. Empty or non-numeric text makes
				// Integer.parseInt throw NumberFormatException, which propagates out of the parse.
				result.setCount(Integer.parseInt(builder.toString()));
			}
		}else if(localName.equalsIgnoreCase("ActivityId")){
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
			activity.setJoin(builder.toString().equalsIgnoreCase("Y")?true:false);
		}else if(localName.equalsIgnoreCase("IsFollow")){
			activity.setFollow(builder.toString().equalsIgnoreCase("Y")?true:false);
		}else if(localName.equalsIgnoreCase("Activity")){
			// The object is added at its own closing tag, after all its fields are set. The fresh
			// object made next is replaced again when the next Activity tag opens.
			activitiesList.add(activity);
			activity = new ActivityVo();
		}
	}
	/**
	 * Call this only after parsing, because result exists only once startDocument has run. Each
	 * call sets the same list as data again.
	 */
	public ReturnArrayVo getActivitiesList(){
		result.setData(activitiesList);
		return result;
	}
	
}
