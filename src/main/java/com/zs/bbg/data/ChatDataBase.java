/*
 * Reads, writes and deletes rows in tblMsgHistory, tblNotificationHistory, tblFriend and
 * tblConversation, always through the DataHelper given at construction. Each query opens a cursor
 * with dbHelp.queryData and copies columns into ImMsgVo, MyFriendsVo or ConversationVo objects, or
 * into one string or number, then closes the cursor before returning. Friends are hidden by
 * setting F_DelFlag to "0" rather than by deleting them; "1" marks a listed friend.
 * getDelFriendData and getDelChangeFriendData build a copy with the flag already set, which
 * updateFrienData can then write back. Conversation inserts replace the row for a user and friend
 * pair and carry its unread count forward, and paged message reads return each page oldest first.
 */
package com.zs.bbg.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.zs.bbg.vo.ConversationVo;
import com.zs.bbg.vo.ImMsgVo;
import com.zs.bbg.vo.MyFriendsVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 	message  相关的sqlite 操作
 **/

public class ChatDataBase {
	/**
	 * The only link to the database; no method here opens or holds a database or cursor beyond a
	 * single call.
	 */
	private DataHelper dbHelp;

	/**
	 * The helper is stored as given with no null check, so a null helper only fails, with a
	 * NullPointerException, at the first data call.
	 */
	public ChatDataBase(DataHelper dbHelp) {
		this.dbHelp = dbHelp;
	}

	/**
	 *  向tblMsgHistory中添加信息
	 */
	public long insertMsgData(ImMsgVo imMsgVo) {
		long state;

		ContentValues values = new ContentValues();

		values.put("M_MsgCode", imMsgVo.getMsgCode());
		values.put("M_MsgState", imMsgVo.getMsgState());
		values.put("M_Owner", imMsgVo.getOwner());
		values.put("M_From", imMsgVo.getFrom());
		values.put("M_To", imMsgVo.getTo());
		values.put("M_Msg", imMsgVo.getMsg());
		values.put("M_Status", imMsgVo.getStatus());
		values.put("M_LastUpdateTime", imMsgVo.getLastUpdateTime());
		values.put("M_ReveivedEvent", imMsgVo.getReveivedEvent());
		values.put("M_ReadedEvent", imMsgVo.getReadedEvent());
		values.put("M_ClickEvent", imMsgVo.getClickEvent());

		// M_Id is never written here, yet the lookups, the updates and the paged reads below find
		// and order rows by it. The result of insertData is returned unchanged.
		state = dbHelp.insertData("tblMsgHistory", null, values);

		return state;
	}

	/**
	 *  取出msg表中最后一条记录的Id,表明最近的消息
	 *
	 */

	public String getLastIdFromMsgHistory() {
		// There is no WHERE and no ORDER BY, so the id returned belongs to whichever row the scan
		// yields last.
		String sql = "select * from tblMsgHistory";
		String msgId ="";

		Cursor cs = dbHelp.queryData(sql, null);
		// An empty table leaves msgId as "" rather than null, so callers get an empty string when
		// there is no history.
		if (cs.getCount() > 0 && cs.moveToLast()) {
			msgId = cs.getString(cs.getColumnIndex("M_Id"));
		}
		cs.close();
		return msgId;
	}

	/**
	 * 	根据消息Id取出消息内容
	 *
	 */

	public String getMsgContentById(String m_Id) {
		String sql = "select * from tblMsgHistory where M_Id = ?";
		String msgContent = "";

		// String.valueOf on a null String picks the Object overload and passes the text "null",
		// which matches no real id, so the method then returns "".
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(m_Id) });
		if (cs.getCount() > 0 && cs.moveToFirst()) {
			msgContent = cs.getString(cs.getColumnIndex("M_Msg"));
		}
		cs.close();
		return msgContent;
	}

	//根据msgId查询出消息的时间
	public String getMsgTimeById(String m_Id) {
		String sql = "select * from tblMsgHistory where M_Id = ?";
		String msgContent = "";

		// Returns M_LastUpdateTime exactly as stored, with no parsing, or "" when no row has that
		// id.
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(m_Id) });
		if (cs.getCount() > 0 && cs.moveToFirst()) {
			msgContent = cs.getString(cs.getColumnIndex("M_LastUpdateTime"));
		}
		cs.close();
		return msgContent;
	}

	/**
	 * Matches on M_MsgCode rather than M_Id, so every row sharing that code gets the new
	 * M_MsgState and no other column changes.
	 */
	public void updateMsgState(ImMsgVo imMsgVo) {
		ContentValues values = new ContentValues();

		values.put("M_MsgState", imMsgVo.getMsgState());

		dbHelp.updateData("tblMsgHistory", values, "M_MsgCode=?", new String[] { imMsgVo.getMsgCode() });

	}

	/**
	 * An empty or unknown m_Id matches no row, so the update then changes nothing.
	 */
	public void updateMsgSendingStatus(String m_Id,String status){
		ContentValues values = new ContentValues();
		values.put("M_Status", status);

		dbHelp.updateData("tblMsgHistory", values, "M_Id=?", new String[] { m_Id });
	}

	/**
	 * Counts back from the end of the unordered scan. With 10 rows and mMsgSending 1, position is
	 * 9, the last row; with mMsgSending 0, position is 10, no row is found, the id is "" and
	 * nothing is updated.
	 */
	public void updateMsgSendStatus(int mMsgSending,String status){
		int sumCount = getMsgSumCount();
		int position = sumCount-mMsgSending;
		String m_Id = getImMsgVoM_Id(position);
		updateMsgSendingStatus(m_Id,status);
	}

	private String getImMsgVoM_Id(int position){
		// LIMIT position,1 skips position rows and keeps one. The offset is built into the SQL
		// text rather than bound as an argument.
		String sql = "select * from tblMsgHistory"+" limit "+position+",1";
		String m_Id = "";

		Cursor cs = dbHelp.queryData(sql, null);
		if (cs.getCount() > 0 && cs.moveToFirst()) {
			m_Id = cs.getString(cs.getColumnIndex("M_Id"));
		}
		cs.close();
		return m_Id;
	}

	/**
	 * Loads every row only to read the cursor's count, and returns 0 for an empty table.
	 */
	private int getMsgSumCount(){
		int count = 0;
		String sql = "select * from tblMsgHistory";
		Cursor cs = dbHelp.queryData(sql,null);
		if (cs.getCount() > 0) {
			count = cs.getCount();
		}
		cs.close();
		return count;
	}
	/**
	 * 	分组从message表中取出tblMsgHistory中的msg全部信息
	 *
	 */

	public List<ImMsgVo> getMsgData(String username,String friendname,int startIntValue,int endIntValue) {
		// startIntValue is a page index and endIntValue a page size. Page 2 of size 20 gives
		// offset 40, so rows 41 to 60 newest first by M_Id, limited to this owner where the friend
		// is either the sender or the receiver.
		String sql = "select * from tblMsgHistory where M_Owner=? and ( M_From=? or M_To=? ) ORDER BY M_Id DESC limit "+startIntValue*endIntValue+","+endIntValue;
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(username), String.valueOf(friendname), String.valueOf(friendname) });
		List<ImMsgVo> imMsgList = new ArrayList<ImMsgVo>();
		// Walking from the last row back to the first reverses the DESC order, so the newest page
		// comes back with its oldest message first.
		if (cs.getCount() > 0 && cs.moveToLast()) {
			do {
				ImMsgVo imMsgVo = new ImMsgVo();

				imMsgVo.setId(cs.getString(cs.getColumnIndex("M_Id")));
				imMsgVo.setMsgCode(cs.getString(cs.getColumnIndex("M_MsgCode")));
				imMsgVo.setMsgState(cs.getString(cs.getColumnIndex("M_MsgState")));
				imMsgVo.setOwner(cs.getString(cs.getColumnIndex("M_Owner")));
				imMsgVo.setFrom(cs.getString(cs.getColumnIndex("M_From")));
				imMsgVo.setTo(cs.getString(cs.getColumnIndex("M_To")));
				imMsgVo.setMsg(cs.getString(cs.getColumnIndex("M_Msg")));
				imMsgVo.setStatus(cs.getString(cs.getColumnIndex("M_Status")));
				imMsgVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("M_LastUpdateTime")));
				imMsgVo.setReadedEvent(cs.getString(cs.getColumnIndex("M_ReadedEvent")));
				imMsgVo.setReveivedEvent(cs.getString(cs.getColumnIndex("M_ReveivedEvent")));
				imMsgVo.setClickEvent(cs.getString(cs.getColumnIndex("M_ClickEvent")));

				imMsgList.add(imMsgVo);
			} while (cs.moveToPrevious());

		}
		cs.close();
		return imMsgList;
	}

	/**
	 * 	分组取出系统消息
	 *
	 */

	public List<ImMsgVo> getSystemMsgData(String username,int startIntValue,int endIntValue) {
		String sql;
		String[] args;
		// With a username, returns rows owned by '@' that are addressed either to that user or to
		// '@'. With null, only rows addressed to '@' are returned and no bind arguments are
		// passed. Paging and reversal work as in getMsgData.
		if (username != null) {
			sql = "select * from tblMsgHistory where (M_Owner='@' and M_To=?) or (M_Owner='@' and M_To='@') ORDER BY M_Id DESC limit "+startIntValue*endIntValue+","+endIntValue;
			args = new String[] { username };
		}else{
			sql = "select * from tblMsgHistory where M_Owner='@' and M_To='@' ORDER BY M_Id DESC limit "+startIntValue*endIntValue+","+endIntValue;
			args = null;
		}

		Cursor cs = dbHelp.queryData(sql, args);
		List<ImMsgVo> imMsgList = new ArrayList<ImMsgVo>();
		if (cs.getCount() > 0 && cs.moveToLast()) {
			do {
				ImMsgVo imMsgVo = new ImMsgVo();

				imMsgVo.setId(cs.getString(cs.getColumnIndex("M_Id")));
				imMsgVo.setMsgCode(cs.getString(cs.getColumnIndex("M_MsgCode")));
				imMsgVo.setMsgState(cs.getString(cs.getColumnIndex("M_MsgState")));
				imMsgVo.setOwner(cs.getString(cs.getColumnIndex("M_Owner")));
				imMsgVo.setFrom(cs.getString(cs.getColumnIndex("M_From")));
				imMsgVo.setTo(cs.getString(cs.getColumnIndex("M_To")));
				imMsgVo.setMsg(cs.getString(cs.getColumnIndex("M_Msg")));
				imMsgVo.setStatus(cs.getString(cs.getColumnIndex("M_Status")));
				imMsgVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("M_LastUpdateTime")));
				imMsgVo.setReadedEvent(cs.getString(cs.getColumnIndex("M_ReadedEvent")));
				imMsgVo.setReveivedEvent(cs.getString(cs.getColumnIndex("M_ReveivedEvent")));
				imMsgVo.setClickEvent(cs.getString(cs.getColumnIndex("M_ClickEvent")));

				imMsgList.add(imMsgVo);
			} while (cs.moveToPrevious());
		}
		cs.close();
		return imMsgList;
	}

	/**
	 * 	根据ID，从message表中删除msg消息
	 */

	public long deletMsgData(ImMsgVo imMsgVo) {
		long state;
		// Deletes the one row whose M_Id equals the vo's id and returns deleteData's result
		// unchanged.
		state = dbHelp.deleteData("tblMsgHistory", "M_Id=?", new String[] { imMsgVo.getId() });
		return state;
	}

	public long deleteMsgData () {
		long state;
		// Removes every row owned by '@', which is the full pool getSystemMsgData reads from,
		// whatever the M_To value.
		state = dbHelp.deleteData("tblMsgHistory", "M_Owner=?", new String[] {"@"});
		return state;
	}


	/**
	 * 	删除用户和好友所有聊天
	 */
	public long deleteAllMsgData(String userName, String to) {
		long state;
		// Removes the owner's messages in both directions with that friend. The tblConversation
		// row for the pair is left in place.
		state = dbHelp.deleteData("tblMsgHistory","M_Owner=? and ( M_From=? or M_To=? )", new String[] {userName, to, to });
		return state;
	}

	/**
	 * 	向tblMsgHistory中添加通知信息
	 *
	 */

	public long insertNotificationData(ImMsgVo imMsgVo) {
		long state;

		ContentValues values = new ContentValues();

		values.put("M_MsgCode", imMsgVo.getMsgCode());
		values.put("M_MsgState", imMsgVo.getMsgState());
		values.put("M_Owner", imMsgVo.getOwner());
		values.put("M_From", imMsgVo.getFrom());
		values.put("M_To", imMsgVo.getTo());
		values.put("M_Msg", imMsgVo.getMsg());
		values.put("M_Status", imMsgVo.getStatus());
		values.put("M_LastUpdateTime", imMsgVo.getLastUpdateTime());
		values.put("M_ReveivedEvent", imMsgVo.getReveivedEvent());
		values.put("M_ReadedEvent", imMsgVo.getReadedEvent());
		values.put("M_ClickEvent", imMsgVo.getClickEvent());

		// Writes the same columns into the same table, tblMsgHistory, as insertMsgData, so the
		// stored row cannot be told apart from a chat message.
		state = dbHelp.insertData("tblMsgHistory", null, values);

		return state;
	}


	/**
	 * 	分组取出tblNotificationHistory 中消息
	 *
	 */

	public List<ImMsgVo> getNotificationData(String username,String friendname,int startIntValue,int endIntValue) {
		// Reads N_ columns and orders by N_LastUpdateTime as stored, with the same page arithmetic
		// and oldest-first reversal as getMsgData. msgCode and msgState are never set on these
		// objects.
		String sql = "select * from tblNotificationHistory where N_Owner=? and ( N_From=? or N_To=? ) ORDER BY N_LastUpdateTime DESC limit "+startIntValue*endIntValue+","+endIntValue;
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(username), String.valueOf(friendname), String.valueOf(friendname) });
		List<ImMsgVo> imMsgList = new ArrayList<ImMsgVo>();
		if (cs.getCount() > 0 && cs.moveToLast()) {
			do {
				ImMsgVo imMsgVo = new ImMsgVo();

				imMsgVo.setId(cs.getString(cs.getColumnIndex("N_Id")));
				imMsgVo.setOwner(cs.getString(cs.getColumnIndex("N_Owner")));
				imMsgVo.setFrom(cs.getString(cs.getColumnIndex("N_From")));
				imMsgVo.setTo(cs.getString(cs.getColumnIndex("N_To")));
				imMsgVo.setMsg(cs.getString(cs.getColumnIndex("N_Msg")));
				imMsgVo.setStatus(cs.getString(cs.getColumnIndex("N_Status")));
				imMsgVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("N_LastUpdateTime")));
				imMsgVo.setReadedEvent(cs.getString(cs.getColumnIndex("N_ReadedEvent")));
				imMsgVo.setReveivedEvent(cs.getString(cs.getColumnIndex("N_ReveivedEvent")));
				imMsgVo.setClickEvent(cs.getString(cs.getColumnIndex("N_ClickEvent")));

				imMsgList.add(imMsgVo);
			} while (cs.moveToPrevious());

		}
		cs.close();
		return imMsgList;
	}

	/**
	 * 	根据owner删除tblNotificationHistory 中消息
	 *
	 */

	public long deleteNotificationHistoryData(ImMsgVo imMsgVo) {
		long state;
		// Deletes every notification of the vo's owner, whatever its sender or receiver; only
		// getOwner is read from the vo.
		state = dbHelp.deleteData("tblNotificationHistory", "N_Owner=?", new String[] { imMsgVo.getOwner() });
		return state;
	}

	/**
	 * 	删除tblNotificationHistory中所有信息
	 *
	 */

	public long deleteAllNotificationHistoryData() {
		long state;
		// A null WHERE clause clears the whole table.
		state = dbHelp.deleteData("tblNotificationHistory", null, null);
		return state;
	}


	/**
	 * 	 get Friend's nickname by Friend's username
	 */

	public String getFriendNicknameByUsername(String userName) {
		String sql = "select * from tblFriend where F_UserName = ?";
		// Falls back to the username itself when no friend row exists. Any owner's row can match,
		// and the first one wins.
		String nikeName = userName;

		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(userName) });
		if (cs.getCount() > 0 && cs.moveToFirst()) {
			nikeName = cs.getString(cs.getColumnIndex("F_Nikename"));
		}
		cs.close();
		return nikeName;
	}

	/**
	 * 	向tblFriend中添加好友信息
	 */

	public long insertFriendData(List<MyFriendsVo> myFriendsVoList,String owner,int addDel) {
		long state = 0;
		// addDel 0 means a full refresh: first the owner's listed friends (flag "1") are deleted,
		// and rows flagged "0" are kept. Any other value only appends, so duplicate friend rows
		// can build up.
		if (addDel == 0) {
			deleteAllFrienData(owner);
		}

		// Returns the result of the last insert only, or 0 when the list is empty.
		for (int i = 0; i < myFriendsVoList.size(); i++) {
			ContentValues values = new ContentValues();

			values.put("F_Owner", owner);
			values.put("F_UserName", myFriendsVoList.get(i).getUserName());
			values.put("F_Nikename", myFriendsVoList.get(i).getNikeName());
			values.put("F_Picurl", myFriendsVoList.get(i).getAvatar());
			values.put("F_Both", myFriendsVoList.get(i).getBirth());
			values.put("F_Constellation", myFriendsVoList.get(i).getConstellation());
			values.put("F_LastUpdateTime", myFriendsVoList.get(i).getLastUpdateTime());
			values.put("F_Remark", myFriendsVoList.get(i).getRemark());
			values.put("F_Sex", myFriendsVoList.get(i).getSex());
			// Every friend written here starts as listed, whatever delFlag the incoming vo holds.
			values.put("F_DelFlag", "1");

			state = dbHelp.insertData("tblFriend", null, values);
		}
		return state;
	}



	/**
	 *  根据好友用户名 返回个人头像链接
	 *
	 */

	public String getHeadUrl(String owner,String friendName) {
		String headUrl = "";

		String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";

		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(owner), String.valueOf(friendName) });

		// Returns "" when the owner has no such friend. Unlike getFrienData, this check ignores
		// F_DelFlag, so hidden friends still give a URL.
		if (cs.getCount() > 0 && cs.moveToFirst())

			headUrl = cs.getString(cs.getColumnIndex("F_Picurl"));

		cs.close();

		return headUrl;
	}




	/**
	 * 	取出好友中的信息
	 */

	public List<MyFriendsVo> getFrienData(String owner) {

		// The value returned by getTableNums is not used.
		dbHelp.getTableNums("tblFriend");

		// Only rows flagged '1' are returned, so friends marked "0" drop out of the list while
		// their rows remain.
		String sql = "select * from tblFriend where F_Owner = ? and F_DelFlag = '1' ";
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(owner) });
		List<MyFriendsVo> myFriendsVoList = new ArrayList<MyFriendsVo>();

		if (cs.getCount() > 0 && cs.moveToFirst()) {

			do {
				MyFriendsVo myFriendsVo = new MyFriendsVo();

				myFriendsVo.setOwner(cs.getString(cs.getColumnIndex("F_Owner")));
				myFriendsVo.setUserName(cs.getString(cs.getColumnIndex("F_UserName")));
				myFriendsVo.setNikeName(cs.getString(cs.getColumnIndex("F_Nikename")));
				myFriendsVo.setAvatar(cs.getString(cs.getColumnIndex("F_Picurl")));
				myFriendsVo.setBirth(cs.getString(cs.getColumnIndex("F_Both")));
				myFriendsVo.setConstellation(cs.getString(cs.getColumnIndex("F_Constellation")));
				myFriendsVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("F_LastUpdateTime")));
				myFriendsVo.setRemark(cs.getString(cs.getColumnIndex("F_Remark")));
				myFriendsVo.setSex(cs.getString(cs.getColumnIndex("F_Sex")));
				myFriendsVoList.add(myFriendsVo);
			} while (cs.moveToNext());
		}
		cs.close();
		return myFriendsVoList;
	}

	/**
	 * 	更新tblFriend中的信息
	 */

	public void updateFrienData(MyFriendsVo myFriendsVo) {
		ContentValues values = new ContentValues();

		values.put("F_Owner", myFriendsVo.getOwner());
		values.put("F_UserName", myFriendsVo.getUserName());
		values.put("F_Nikename", myFriendsVo.getNikeName());
		values.put("F_Picurl", myFriendsVo.getAvatar());
		values.put("F_Both", myFriendsVo.getBirth());
		values.put("F_Constellation", myFriendsVo.getConstellation());
		values.put("F_LastUpdateTime", myFriendsVo.getLastUpdateTime());
		values.put("F_Remark", myFriendsVo.getRemark());
		values.put("F_Sex", myFriendsVo.getSex());
		values.put("F_DelFlag", myFriendsVo.getDelFlag());
		dbHelp.updateData("tblFriend", values, "F_Owner=? and F_UserName=?",new String[] { myFriendsVo.getOwner(), myFriendsVo.getUserName() });

	}


	/**
	 * 	取出好友信息，并标记为已删除
	 */

	public MyFriendsVo getDelFriendData(String owner,String friendsName) {
		String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(owner), String.valueOf(friendsName) });
		// A new vo is always returned; when no row matches, all its fields keep their defaults and
		// no flag is set.
		MyFriendsVo myFriendsVo = new MyFriendsVo();

		if (cs.getCount() > 0 && cs.moveToFirst()) {
			myFriendsVo.setOwner(cs.getString(cs.getColumnIndex("F_Owner")));
			myFriendsVo.setUserName(cs.getString(cs.getColumnIndex("F_UserName")));
			myFriendsVo.setNikeName(cs.getString(cs.getColumnIndex("F_Nikename")));
			myFriendsVo.setAvatar(cs.getString(cs.getColumnIndex("F_Picurl")));
			myFriendsVo.setBirth(cs.getString(cs.getColumnIndex("F_Both")));
			myFriendsVo.setConstellation(cs.getString(cs.getColumnIndex("F_Constellation")));
			myFriendsVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("F_LastUpdateTime")));
			myFriendsVo.setRemark(cs.getString(cs.getColumnIndex("F_Remark")));
			myFriendsVo.setSex(cs.getString(cs.getColumnIndex("F_Sex")));
			// The "0" flag is set only on the returned copy; the table changes only when that vo
			// is passed to updateFrienData.
			myFriendsVo.setDelFlag("0");

		}
		cs.close();
		return myFriendsVo;

	}

	/**
	 * 	取出好友信息，并标记为未删除
	 */

	public MyFriendsVo getDelChangeFriendData(String owner,String friendsName) {

		String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(owner), String.valueOf(friendsName) });
		MyFriendsVo myFriendsVo = new MyFriendsVo();

		if (cs.getCount() > 0 && cs.moveToFirst()) {
			myFriendsVo.setOwner(cs.getString(cs.getColumnIndex("F_Owner")));
			myFriendsVo.setUserName(cs.getString(cs.getColumnIndex("F_UserName")));
			myFriendsVo.setNikeName(cs.getString(cs.getColumnIndex("F_Nikename")));
			myFriendsVo.setAvatar(cs.getString(cs.getColumnIndex("F_Picurl")));
			myFriendsVo.setBirth(cs.getString(cs.getColumnIndex("F_Both")));
			myFriendsVo.setConstellation(cs.getString(cs.getColumnIndex("F_Constellation")));
			myFriendsVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("F_LastUpdateTime")));
			myFriendsVo.setRemark(cs.getString(cs.getColumnIndex("F_Remark")));
			myFriendsVo.setSex(cs.getString(cs.getColumnIndex("F_Sex")));
			// The same as getDelFriendData, except the copy carries "1", so writing it back with
			// updateFrienData lists the friend again.
			myFriendsVo.setDelFlag("1");
		}
		cs.close();
		return myFriendsVo;
	}

	public boolean isFriend(String owner,String friendsName) {
		boolean b = false;
		String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(owner), String.valueOf(friendsName) });

		if (cs.getCount() > 0 && cs.moveToFirst()) {
			String delFlag = cs.getString(cs.getColumnIndex("F_DelFlag"));
			// Only the first matching row is checked; a row that exists but is flagged "0" gives
			// false, as does no row at all.
			if (delFlag.equals("1")) {
				b = true;
			}
		}
		cs.close();
		return b;
	}


	/**
	 * 	返回匹配的好友记录数
	 */

	public int getIsFriendData(String owner,String friendsName) {
		String sql = "select * from tblFriend where F_Owner = ? and F_UserName = ?";
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(owner), String.valueOf(friendsName) });
		// Counts matching rows whatever their flag, so a friend hidden with "0" still gives 1, and
		// duplicates give more.
		int Size = 	cs.getCount();	
		cs.close();	
		return Size;
	}

	/**
	 *  删除选中的好友
	 */

	public long deleteFrienData(String owner,String friendsName) {
		long state;
		// Removes the row outright, whatever F_DelFlag holds, unlike the soft hide done through
		// updateFrienData.
		state = dbHelp.deleteData("tblFriend", "F_Owner=? and F_UserName=?", new String[] { owner, friendsName });
		return state;
	}

	/**
	 *  删除所有的好友
	 */
	public long deleteAllFrienData(String  Owner) {
		long state;

		// Only listed rows (flag "1") are removed; hidden ones survive, so a refresh through
		// insertFriendData keeps them.
		state = dbHelp.deleteData("tblFriend", "F_Owner=? and F_DelFlag =?", new String[] { Owner, "1" });
		return state;
	}

	/**
	 *  获得原始的未读消息
	 */

	public int getOrinalUnreadCount(String userName,String friendName){
		String sql ="select * from tblConversation where C_UserName = ? and C_To=?";
		Cursor cs = dbHelp.queryData(sql,new String[] { String.valueOf(userName), String.valueOf(friendName) });
		int unreadCount = 0;
		// getCount()-1 > -1 is the same test as getCount() > 0; with no conversation row the count
		// is 0.
		if(cs.getCount()-1 > -1 && cs.moveToFirst()){
			unreadCount = cs.getInt(cs.getColumnIndex("C_UnReadMsgCount"));
		}
		cs.close();
		return unreadCount;
	}
	/**
	 * 获取系统消息当前未读消息数
	 */
	public int getSystemUnreadCount(){
		// Reads the unread count stored on the conversation row whose C_UserName is '@', or 0 if
		// there is none.
		String sql ="select * from tblConversation where C_UserName = '@'";
		Cursor cs = dbHelp.queryData(sql,null);
		int unreadCount = 0;
		if(cs.getCount()-1 > -1 && cs.moveToFirst()){
			unreadCount = cs.getInt(cs.getColumnIndex("C_UnReadMsgCount"));
		}
		cs.close();
		return unreadCount;
	}
	/**
	 * 	Conversation's data，未读数在原有基础上累加
	 */

	public long insertConversationData(ConversationVo conversationVo) {

		// The old count must be read before the delete below, or it would always be 0. For
		// example, stored 3 plus 2 on the vo writes 5, and 0 on the vo keeps 3.
		int lastUnreadMsgCount = getOrinalUnreadCount(conversationVo.getUserName(),conversationVo.getFriendName());
		int unreadMsgCount = lastUnreadMsgCount + conversationVo.getUnreadMsgCount();

		// Delete-then-insert instead of an update means the row is created when missing and this
		// path leaves at most one row per user and friend pair. The two steps are not in one
		// transaction.
		deleteConversationData(conversationVo.getUserName(),conversationVo.getFriendName());

		long state;
		ContentValues values = new ContentValues();

		values.put("C_UserName", conversationVo.getUserName());
		values.put("C_To", conversationVo.getFriendName());
		values.put("C_UnReadMsgCount",unreadMsgCount);
		values.put("C_LastMsgId", conversationVo.getLastMsgId());
		values.put("C_LastUpdateTime", conversationVo.getLastUpdateTime());

		state = dbHelp.insertData("tblConversation", null, values);

		return state;
	}

	public List<ConversationVo> getConversationData(String ownerName) {
		// Newest first by C_LastUpdateTime as stored. Each vo's userName is taken from the
		// argument, not from the row.
		String sql = "select * from tblConversation where C_UserName=? order by C_LastUpdateTime desc";
		Cursor cs = dbHelp.queryData(sql, new String[] { String.valueOf(ownerName) });
		List<ConversationVo> conversationVoList = new ArrayList<ConversationVo>();
		if (cs.getCount() > 0 && cs.moveToFirst()) {
			do {
				ConversationVo conversationVo = new ConversationVo();
				conversationVo.setUserName(ownerName);
				conversationVo.setFriendName(cs.getString(cs.getColumnIndex("C_To")));
				conversationVo.setUnreadMsgCount(cs.getInt(cs.getColumnIndex("C_UnReadMsgCount")));
				conversationVo.setLastMsgId(cs.getString(cs.getColumnIndex("C_LastMsgId")));
				conversationVo.setLastUpdateTime(cs.getString(cs.getColumnIndex("C_LastUpdateTime")));
				conversationVoList.add(conversationVo);
			} while (cs.moveToNext());
		}
		cs.close();
		return conversationVoList;
	}

	/**
	 * The caller chooses the columns, so C_UnReadMsgCount set here overwrites the count instead of
	 * adding to it as insertConversationData does.
	 */
	public void updateConversationData(ContentValues values,String owner,String friendName) {
		dbHelp.updateData("tblConversation", values, "C_UserName=? and C_To=?", new String[] { owner, friendName });
	}

	public long deleteConversationData(String userName,String to) {
		long state;
		// Removes the pair's conversation row only; its messages stay in tblMsgHistory.
		state = dbHelp.deleteData("tblConversation", "C_UserName=? and C_To=?", new String[] { userName, to });
		return state;
	}

	public long deleteAllOwnerConversationData(String username) {
		long state;
		// Clears every conversation row of one user while leaving their message history.
		state = dbHelp.deleteData("tblConversation", "C_UserName=?", new String[] { username });
		return state;
	}

	public long deleteAllConversationData() {
		long state;
		// With null WHERE arguments every conversation row, for all users, is deleted.
		state = dbHelp.deleteData("tblConversation", null, null);
		return state;
	}
}
