/*
 * Parses a group list response into a GroupsList and marks, for each group, whether the user
 * belongs to it. Either of two root response elements creates the result. Groups starts the list,
 * and each Group starts a new entry that is added when it closes. For joined groups, closing Role
 * passes the group's id and current new-topic count to app.dbHelp.insertNewTopics and stores the
 * returned value as the group's new-topic count.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.Group;
import com.zs.bbg.vo.GroupsList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @description:群列表handler
 */
public class GroupListHandler extends XmlHandler {
	private GroupsList groupList;
	private ArrayList<Group> arrayList;
	private Group group;
	/**
	 * Used only when a Role marks membership, to reach dbHelp and the application context.
	 */
	private GlobalApplication app;

	public GroupListHandler(GlobalApplication app) {
		this.app = app;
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

		if (localName.equalsIgnoreCase("groups_V1_1_get_Response")) {
			groupList = new GroupsList();
		}
		// User_Groups_Get_Response他的群列表返回跟那个不一样实例化一次就可以了
		if (localName.equalsIgnoreCase("User_Groups_Get_Response")) {
			groupList = new GroupsList();
		}
		if (localName.equalsIgnoreCase("Groups")) {
			arrayList = new ArrayList<Group>();
		}
		if (localName.equalsIgnoreCase("Group")) {
			group = new Group();
		}
		
		
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// ServerTime and Count go to the list object, which one of the two root elements must have
		// created.
		if (localName.equalsIgnoreCase("ServerTime")) {
			groupList.setServerTime(builder.toString());
		} else if (localName.equalsIgnoreCase("Count")) {
			groupList.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("ID")) {
			group.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			group.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Contract")) {
			group.setContract(builder.toString());
		} else if (localName.equalsIgnoreCase("MemberCount")) {
			group.setMemberCount(builder.toString());
		} else if (localName.equalsIgnoreCase("Description")) {
			group.setDescription(builder.toString());
		} else if (localName.equalsIgnoreCase("Role")) {
			// 如果role标识为member或owner，说明已加群，否则就是未加群
			if ("member".equalsIgnoreCase(builder.toString())
					|| "owner".equalsIgnoreCase(builder.toString())) {
				// The database call reads the id and new-topic count already set on this group, so
				// ID and NewTopicCount must close before Role. A NewTopicCount that arrives after
				// Role replaces the stored result. For example, NewTopicCount 3 followed by Role
				// member stores whatever insertNewTopics returns for that id and "3".
				group.setIn(true);
				// 若已加群则需要更新本地群未读数,然后按需求更新newTopicCount
				String topics=String.valueOf(app.dbHelp
						.insertNewTopics(app.getApplicationContext(),
								group.getId(), group.getNewTopicCount()));
				group.setNewTopicCount(topics);	
				
			} else {
				group.setIn(false);
				// Groups the user has not joined get "0" here, unless a later NewTopicCount
				// element overwrites it.
				group.setNewTopicCount("0");
			}
		} else if (localName.equalsIgnoreCase("NewTopicCount")) {
			group.setNewTopicCount(builder.toString());
		} else if (localName.equalsIgnoreCase("TopicCount")) {
			group.setTopicCount(builder.toString());
		} else if (localName.equalsIgnoreCase("CategoryName")) {
			group.setCategoryName(builder.toString());
		} else if (localName.equalsIgnoreCase("Logo")) {
			group.setLogo(builder.toString());
		} else if (localName.equalsIgnoreCase("Group")) {
			// After adding the finished group, a fresh Group is prepared, so stray fields after
			// the close do not change the stored entry.
			Group tempGroup = group;
			arrayList.add(tempGroup);
			group = new Group();
		} else if (localName.equalsIgnoreCase("Groups")) {
			groupList.setGroupList(arrayList);
		}
	}

	/**
	 * Null if neither root response element was seen.
	 */
	public GroupsList getGroupList() {
		return groupList;
	}

}
