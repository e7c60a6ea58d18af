/*
 * Maintains the schema of a table of cached order lines, each with category, material, quantity,
 * price and flag columns. onUpgrade walks the version history and either alters the table in place
 * or rebuilds it. onClear empties it through the clear statement.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 临时存储订单表
 */
public final class CachedDailyOrderDetail implements ITable {
	public static final String TABLENAME = "CachedDailyOrderDetail";
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, " //
			+ " id INTEGER NOT NULL DEFAULT 0, "//
			+ " orderID INTEGER NOT NULL DEFAULT 0, "//
			+ " categoryName TEXT, " //
			+ " categoryCode TEXT, " //
			+ " materialID INTEGER, " //
			+ " materialCode TEXT, "//
			+ " materialName TEXT, " //
			+ " guid TEXT DEFAULT '', "//
			+ " applyNum DOUBLE, " //
			+ " comfirmNum DOUBLE, " //
			+ " addNum DOUBLE, " //
			+ " addNumComfirm DOUBLE, " //
			+ " fixNum DOUBLE, " //
			+ " price DOUBLE NOT NULL DEFAULT 0, "//
			+ " autoFlg TINYINT NOT NULL DEFAULT 0, " //
			+ " deleteFlg TINYINT NOT NULL DEFAULT 0, " //
			+ " unit TEXT DEFAULT '', " //
			+ " createdID INTEGER, " //
			+ " created TEXT, " //
			+ " modifiedID INTEGER, " //
			+ " modified TEXT, " //
			+ " org_price TEXT DEFAULT '', " // 原始价格
			+ " memo TEXT DEFAULT ''"// 备注
			+ ");";
	public static final String drop = "DROP TABLE IF EXISTS " + TABLENAME
			+ ";";
	public static final String clear = "DELETE FROM " + TABLENAME + ";"
			+ "UPDATE sqlite_sequence SET seq=0 WHERE name='" + TABLENAME
			+ "';";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps run in ascending order from oldVersion. Case N applies when oldVersion ≤ N <
		// newVersion, so one upgrade can pass several cases. A step that runs create builds every
		// column and ends the upgrade of this table.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 3:
				db.execSQL(create);
				// create already includes guid, price, unit and memo. Returning here stops the
				// later ALTER steps from adding columns that already exist, which would fail.
				return;
			case 12:
				// This step is reached only when oldVersion is 4 to 12, because lower versions
				// returned at step 3. It ends with break, so steps 27 and 45 still run.
				db.execSQL("alter table " + TABLENAME
						+ " add guid TEXT DEFAULT ''");
				db.execSQL("alter table " + TABLENAME
						+ " add autoFlg TINYINT NOT NULL DEFAULT 0");
				db.execSQL("alter table " + TABLENAME
						+ " add price DOUBLE NOT NULL DEFAULT 0");
				db.execSQL("alter table " + TABLENAME + " add unit TEXT DEFAULT ''");
				break;
			case 27:
				// Dropping the table discards every cached row before the rebuild. From 20 to 46,
				// step 27 rebuilds and returns, so step 45 never adds memo a second time.
				db.execSQL(drop);
				db.execSQL(create);
				return;
			case 45: //订单增加备注字段
				db.execSQL("alter table " + TABLENAME
						+ " add memo TEXT DEFAULT ''");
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
