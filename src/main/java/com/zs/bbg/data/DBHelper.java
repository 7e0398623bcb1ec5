/*
 * Describes the app's local SQLite schema as five CREATE TABLE statements and runs them when
 * SQLiteOpenHelper finds no existing database file. The tables hold conversations, friends,
 * message history, per-group new-topic counts and XMPP messages, and every column except the
 * integer ids uses a text type. DataHelper builds this helper with a fixed file name and version 1
 * and then works with these tables.
 */
package com.zs.bbg.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String MSG_HISTORY_TABLE_NAME = "tblMsgHistory";
	private static final String CREATE_MSG_HISTORY_TABLE = "CREATE TABLE "
			+ MSG_HISTORY_TABLE_NAME
			+ " (M_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, M_MsgCode VARCHAR, M_MsgState VARCHAR, M_Owner VARCHAR, M_From VARCHAR, M_To VARCHAR, M_Msg VARCHAR, M_Status VARCHAR, M_LastUpdateTime VARCHAR, M_ReveivedEvent VARCHAR, M_ReadedEvent VARCHAR, M_ClickEvent VARCHAR);";

	private static final String FRIEND_TABLE_NAME = "tblFriend";
	private static final String CREATE_FRIEND_TABLE = "CREATE TABLE "
			+ FRIEND_TABLE_NAME
			+ " (F_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, F_Owner CHAR, F_UserName CHAR, F_Nikename CHAR, F_Picurl CHAR, F_Both CHAR, F_Constellation CHAR, F_LastUpdateTime CHAR, F_Remark CHAR, F_Sex CHAR, F_DelFlag VARCHAR);";

	private static final String CONVERSATION_TABLE_NAME = "tblConversation";
	private static final String CREATE_CONVERSATION_TABLE = "CREATE TABLE "
			+ CONVERSATION_TABLE_NAME
			+ " (C_Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,C_UserName CHAR,C_To CHAR, C_UnReadMsgCount CHAR,C_LastMsgId CHAR, C_LastUpdateTime CHAR);";

	/**
	 * tblNewTopic has no key or unique constraint, so keeping one row per GroupId depends on
	 * callers deleting the old row before inserting a new one.
	 */
	private static final String NEW_TOPIC_TABLE_NAME = "tblNewTopic";
	private static final String CREATE_NEW_TOPIC_TABLE = "CREATE TABLE "
			+ NEW_TOPIC_TABLE_NAME
			+ " (GroupId TEXT"
			+ ", GroupNewTopicNum TEXT" + ");";
	/**
	 * XMPPMsg表
	 */
	private static final String XMPPMsg_TABLE_NAME = "tblXMPPMsg";
	/**
	 * Identifiers here are double-quoted, which lets key, a word SQLite treats as a keyword, serve
	 * as a column name; Read is NOT NULL, so every insert into this table must set it.
	 */
	private static final String CREATE_XMPPMsg_TABLE = "CREATE TABLE "
			+ XMPPMsg_TABLE_NAME
			+ " (\"key\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"FromPort\" VARCHAR,"
			+ " \"Title\" VARCHAR, \"Type\" VARCHAR, \"Content\" VARCHAR,"
			+ " \"RecTime\" VARCHAR, \"Url\" VARCHAR, \"Read\" VARCHAR NOT NULL , \"MsgID\" VARCHAR);";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table refers to another, so the order of these statements does not matter.
		db.execSQL(CREATE_CONVERSATION_TABLE);
		db.execSQL(CREATE_FRIEND_TABLE);
		db.execSQL(CREATE_MSG_HISTORY_TABLE);
		db.execSQL(CREATE_NEW_TOPIC_TABLE);
		db.execSQL(CREATE_XMPPMsg_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
