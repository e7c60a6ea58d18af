/*
 * Holds the schema of the bill line-item table, with a quantity, unit and unit price per row. It
 * is created with a new database or by an upgrade that passes version 36.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 账单明细表
 */
public final class BillDetail implements ITable {
	public static final String TABLENAME = "BillDetail";
	/**
	 * bill_id has no REFERENCES clause, so SQLite does not check that a matching Bill row exists.
	 * num and price become 0 when an insert omits them.
	 */
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, " //
			+ " id INTEGER NOT NULL, " //
			+ " bill_id INTEGER NOT NULL, "// 对应的账单ID
			+ " content TEXT, " // 内容
			+ " num DOUBLE DEFAULT 0, " //
			+ " unit TEXT, " //
			+ " price DOUBLE DEFAULT 0" // 单价
			+ ")";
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
