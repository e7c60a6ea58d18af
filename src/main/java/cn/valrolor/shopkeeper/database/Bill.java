/*
 * Holds the SQL for the bill table. The table is built with a new database, or by an upgrade
 * across version 36, the same step that creates BillDetail and BillRecord. onClear runs the clear
 * statement.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 账单表
 */
public final class Bill implements ITable {
	public static final String TABLENAME = "Bill";
	/**
	 * _id aliases SQLite's rowid and is filled automatically when an insert omits it. id, status,
	 * bill_code, bill_type and bill_obj_type are NOT NULL with no default, so every insert must
	 * supply them.
	 */
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, " //
			+ " id INTEGER NOT NULL, " //
			+ " order_code TEXT, " // 订单编码
			+ " status TINYINT NOT NULL, " // 状态
			+ " delete_flg TINYINT NOT NULL DEFAULT 0, " //
			+ " bill_code TEXT NOT NULL, " // 账单编号
			+ " bill_type TEXT NOT NULL, " // 账单类型
			+ " bill_obj_type TEXT NOT NULL, "// 账单所属对象
			+ " fee DOUBLE DEFAULT 0, " //
			+ "received_fee DOUBLE DEFAULT 0" //
			+ ");";
	public static final String drop = "DROP TABLE IF EXISTS " + TABLENAME
			+ ";";
	public static final String clear = "DELETE FROM " + TABLENAME + ";"
			+ "UPDATE sqlite_sequence SET seq=0 WHERE name='" + TABLENAME
			+ "';";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 36:
				db.execSQL(create);
				break;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(create);
	}

	@Override
	public void onClear(SQLiteDatabase db) {
		db.execSQL(clear);
	}
}
