/*
 * Wraps one writable SQLite connection, opened in the constructor through DBHelper, with generic
 * insert, delete, update and raw-query calls and with helpers for the per-group counters in
 * tblNewTopic and the Read flag in tblXMPPMsg. The generic calls are synchronized on the instance
 * while the table helpers are not. The connection stays open until close(), so an instance must
 * not be used after that call.
 */
package com.zs.bbg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zs.bbg.vo.XMPPMessage;

public class DataHelper {
	private static String DB_NAME = "bubugao30.db";
	private static int DB_VERSION = 1;

	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public DataHelper(Context context) {
		dbHelper = new DBHelper(context, DB_NAME, null, DB_VERSION);
		// Opening here creates the file and runs DBHelper.onCreate on first use; it can throw if
		// storage cannot be opened.
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	public synchronized void execCommonSQL(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public synchronized long insertData(String table, String nullColumnHack,
			ContentValues values) {
		return db.insert(table, null, values);
	}

	public synchronized int deleteData(String table, String whereClause,
			String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public synchronized int updateData(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * The returned cursor belongs to the caller, who must close it.
	 */
	public synchronized Cursor queryData(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	/********************* tblNewTopic表的操作 ********************/
	public long insertNewTopics(Context context, String GroupId,
			String GroupNewTopicNum) {
		// Adds the incoming number to the stored one and replaces the row: with 3 stored and "2"
		// given, the old row is deleted, "5" is inserted and 5 is returned; a missing row counts
		// as 0, and a non-numeric string throws NumberFormatException.
		int last_NewTopicNum = getNewTopic(context, GroupId);
		long currentNewTopicNum = Integer.valueOf(GroupNewTopicNum)
				+ last_NewTopicNum;
		db.delete("tblNewTopic", "GroupId = ?", new String[] { GroupId });
		ContentValues value = new ContentValues();
		value.put("GroupId", GroupId);
		value.put("GroupNewTopicNum", String.valueOf(currentNewTopicNum));
		db.insert("tblNewTopic", null, value);
		return currentNewTopicNum;
	}

	// 清空所有圈子的新话题数
	public void deleteAllNewTopics(Context context) {
		db.delete("tblNewTopic", null, null);
	}

	/**
	 * Sets the group's count to the given number instead of adding to it, and returns the new row
	 * id or -1 if the insert fails.
	 */
	public long clearNewTopics(Context context, String GroupId,
			String GroupNewTopicNum) {
		int currentNewTopicNum = Integer.valueOf(GroupNewTopicNum);
		db.delete("tblNewTopic", "GroupId = ?", new String[] { GroupId });
		ContentValues value = new ContentValues();
		value.put("GroupId", GroupId);
		value.put("GroupNewTopicNum", String.valueOf(currentNewTopicNum));
		return db.insert("tblNewTopic", null, value);
	}

	public int getNewTopic(Context context, String GroupId) {
		int GroupNewTopicNum = 0;
		Cursor cur = db.query("tblNewTopic", new String[] { "GroupNewTopicNum" },
				"GroupId=?", new String[] { GroupId }, null, null, null);
		// With no row for the group the count stays 0.
		if (cur != null && cur.moveToFirst()) {
			GroupNewTopicNum = Integer.valueOf(cur.getString(0));
		}
		cur.close();
		return GroupNewTopicNum;
	}

	/********************* tblXMPPMsg表的操作 ********************/
	public void changeMsgReadState(XMPPMessage xmpp) {
		ContentValues value = new ContentValues();
		value.put("Read", "1");
		// The row is matched by its key, written straight into the where clause.
		db.update("tblXMPPMsg", value, "key=" + xmpp.getKey(), null);
	}

	/***
	 * 根据MsgID设置read状态
	 * 
	 * @param xmpp
	 * @param status
	 */
	public void changeMsgReadState(XMPPMessage xmpp, String status) {
		ContentValues value = new ContentValues();
		value.put("Read", status);
		db.update("tblXMPPMsg", value, "MsgID=?",
				new String[] { String.valueOf(xmpp.getMsgID()) });
	}

	public void changeMsgReadState() {
		ContentValues value = new ContentValues();
		value.put("Read", "1");
		// Marks every message whose Read is 0 as read in one statement.
		db.update("tblXMPPMsg", value, "Read=0", null);
	}

	public int getTableNums(String tableName) {
		Cursor c = null;
		// Any failure, such as an unknown table name, is swallowed and 0 is returned.
		String sql = "SELECT COUNT(*) FROM " + tableName;
		int nums = 0;
		try {
			c = db.rawQuery(sql,null);
			c.moveToFirst();
			nums = c.getInt(0);
		} catch (Exception e) {
		} finally {
			if ((c != null) && (!c.isClosed())) {
				c.close();
			}
		}
		return nums;
	}

	// 获取未读消息数
	public int getReadStateNums() {
		Cursor c = null;
		String sql = "select count(*) from tblXMPPMsg"
				+ " where read like '0'";
		int nums = 0;
		try {
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			nums = c.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return nums;
	}
}
