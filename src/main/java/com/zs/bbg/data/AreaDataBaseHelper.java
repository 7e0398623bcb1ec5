package com.zs.bbg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 地区数据库辅助类
 * 
 */
public class AreaDataBaseHelper {

	/** 数据库操作对象 **/
	private SQLiteDatabase db;

	/**
	 * 打开数据库
	 */
	public AreaDataBaseHelper open(Context context) {
		// The file must be in place before openDatabase, which would fail on a missing path.
		AreaDataBaseFactory.init(context);
		if (db != null && db.isOpen()) {// 已经打开了就先关闭
			db.close();
		}
		// After the close above this repeats on an already closed database; close on a closed
		// SQLiteDatabase does nothing.
		close();
		// Read-write mode is needed for the insert, update, delete and exec methods below.
		db = SQLiteDatabase.openDatabase(context.getDatabasePath("area.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null)
			db.close();
	}

	/**
	 * 执行性sql语句
	 */
	public synchronized void execCommonSQL(String sql, Object[] bindArgs) {
		// All methods below need open to have run first, or db is null.
		db.execSQL(sql, bindArgs);
	}

	/**
	 * 新增数据
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            新增的参数
	 * @return 行号
	 */
	public synchronized long insertData(String table, String nullColumnHack,
			ContentValues values) {
		// The nullColumnHack argument is ignored and null is passed, so empty values make the
		// insert fail.
		return db.insert(table, null, values);
	}

	/**
	 * 删除数据
	 * 
	 * @param table
	 *            表名
	 * @param whereClause
	 *            where子句的列名
	 * @param whereArgs
	 *            where子句的值
	 */
	public synchronized int deleteData(String table, String whereClause,
			String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	/**
	 * 更新数据
	 * 
	 * @param table
	 *            表名
	 * @param values
	 *            更新的字段名/值映射值
	 * @param whereClause
	 *            可选的where子句
	 * @param whereArgs
	 *            替换whereclause的选择参数
	 * @return 更新了多少行
	 */
	public synchronized int updateData(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * 查询数据
	 * 
	 * @param sql
	 *            查询语句
	 * @param selectionArgs
	 *            可选的查询参数
	 */
	public synchronized Cursor queryData(String sql, String[] selectionArgs) {
		// The caller owns the returned cursor and must close it.
		return db.rawQuery(sql, selectionArgs);
	}
}
