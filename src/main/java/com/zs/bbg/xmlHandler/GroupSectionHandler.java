/*
 * Builds a GroupSectionList from a SAX parse of a groups-by-section response. Start tags create
 * the list, section and group objects. End tags copy the text held in the inherited builder into
 * whichever object is current, and closing tags attach each finished child to its parent. Groups
 * nest inside a section, and the callbacks share the section, group and list fields, so tags must
 * arrive in document order for each value to land on the right object. While handling
 * NewTopicCount it also writes the count through the application's database helper and reads it
 * back. Call getGroupSectionList only after parsing ends.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.utils.StringUtil;
import com.zs.bbg.vo.GroupForSection;
import com.zs.bbg.vo.GroupSectionList;
import com.zs.bbg.vo.Section;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupSectionHandler extends XmlHandler {
	private GroupSectionList groupSectionList;

	private ArrayList<Section> groupSections;

	private ArrayList<GroupForSection> groupForSections;

	private Section section;

	private GroupForSection groupForSection;
	
	/**
	 * Gives the handler the dbHelp object and the application context that the topic-count step
	 * uses.
	 */
	private GlobalApplication app;
	
	 public GroupSectionHandler(GlobalApplication app) {
		super();
		this.app=app;
	}
	 
	 @Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	   if (localName.equalsIgnoreCase("groups_Sections_get_Response")) {
			groupSectionList = new GroupSectionList();
		}
		if (localName.equalsIgnoreCase("Sections")) {
			groupSections = new ArrayList<Section>();
		}
		
		// A Section is made when the tag opens and again after each one closes, so every section's
		// fields land on a fresh object.
		if (localName.equalsIgnoreCase("Section")) {
			section=new Section();
		}
		
		if (localName.equalsIgnoreCase("Groups")) {
			groupForSections = new ArrayList<GroupForSection>();
		}
		
		if (localName.equalsIgnoreCase("Group")) {
			groupForSection=new GroupForSection();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// ServerTime writes to the response object, so groups_Sections_get_Response must have
		// opened first.
		if (localName.equalsIgnoreCase("ServerTime")) {
			groupSectionList.setServerTime(builder.toString());
		}
		else if (localName.equalsIgnoreCase("OrderBy")) {
			section.setOrderBy(builder.toString());
		}else if (localName.equalsIgnoreCase("Name")) {
			// Name serves both sections and groups. The first Name goes to the section while its
			// name is still empty, and every later Name goes to the current group, so a section's
			// own Name must come before its Groups.
			if (StringUtil.isEmpty(section.getName())) {
				section.setName(builder.toString());
			}else {
				groupForSection.setName(builder.toString());
			}
		}
		else if (localName.equalsIgnoreCase("ID")) {
			// The ID stored here is the key that the NewTopicCount branch uses for its database
			// calls, so ID must come before NewTopicCount within the same Group.
			groupForSection.setId(builder.toString());
		}
		else if (localName.equalsIgnoreCase("Name")) {
			groupForSection.setName(builder.toString());
		}
		else if (localName.equalsIgnoreCase("Contract")) {
			groupForSection.setContract(builder.toString());
		}
		else if (localName.equalsIgnoreCase("MemberCount")) {
			groupForSection.setMemberCount(builder.toString());
		}
		else if (localName.equalsIgnoreCase("TopicCount")) {
			groupForSection.setTopicCount(builder.toString());
		}
		else if (localName.equalsIgnoreCase("Logo")) {
			groupForSection.setLogo(builder.toString());
		}
		else if (localName.equalsIgnoreCase("CategoryName")) {
			groupForSection.setCategoryName(builder.toString());
		}
		else if (localName.equalsIgnoreCase("Description")) {
			groupForSection.setDescription(builder.toString());
		}
		else if (localName.equalsIgnoreCase("NewTopicCount")) {
			//解析到NewTopicCount标签时，用后台返回的值更新数据库
			this.app.dbHelp.insertNewTopics(app.getApplicationContext(),groupForSection.getId(),builder.toString());
			//数据库中的值已更新成后台返回的值，取出数据库中的值显示到界面上
			int Newtopiccount=app.dbHelp.getNewTopic(app.getApplicationContext(),groupForSection.getId());
			// The stored count comes back as an int and is turned into its decimal text, so 5
			// becomes "5".
			String i=String.valueOf(Newtopiccount);
			groupForSection.setNewTopicCount(i);
		}else if (localName.equalsIgnoreCase("Group")) {
			// The finished group goes into the section's list and a fresh object replaces it, so
			// the next group's fields never overwrite this one.
			GroupForSection tempGroupForSection=groupForSection;
			groupForSections.add(tempGroupForSection);
			groupForSection=new GroupForSection();
		}else if (localName.equalsIgnoreCase("Groups")) {
		    ArrayList<GroupForSection> tempGroupSections=groupForSections;
			// The section keeps this list object, and a new list is made so that the next
			// section's groups stay separate.
			section.setGroupForSectionList(tempGroupSections);
			groupForSections =  new ArrayList<GroupForSection>();
		}else if (localName.equalsIgnoreCase("Section")) {
		    Section tempSection=section;
			groupSections.add(tempSection);
			section=new Section();
		}else if (localName.equalsIgnoreCase("Sections")) {
			// The sections list is attached only here, so a response whose Sections element never
			// closes has no section list set.
			groupSectionList.setSectionList(groupSections);
		}
		
	}

	/**
	 * Returns null if no groups_Sections_get_Response element was seen.
	 */
	public GroupSectionList getGroupSectionList() {
		return groupSectionList;
	}
	
}
