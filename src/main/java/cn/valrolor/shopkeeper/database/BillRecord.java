/*
 * Holds the schema of the bill payment records. The table is created with a new database or by an
 * upgrade whose range includes version 36, and onClear runs the clear statement.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 账单记录表
 */
public final class BillRecord implements ITable {
	public static final String TABLENAME = "BillRecord";
	/**
	 * bill_record_code and bill_id must be given on insert, and price defaults to 0. opt_time is
	 * plain TEXT, so its format is whatever the caller writes.
	 */
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, " //
			+ " id INTEGER NOT NULL, " //
			+ " bill_record_code TEXT NOT NULL, " // 记录编码
			+ " bill_id INTEGER NOT NULL, " // 对应的账单ID
			+ " pay_type TEXT, " // 支付类型
			+ " price DOUBLE DEFAULT 0, " // 支付数额
			+ "opt_time TEXT" // 支付时间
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
