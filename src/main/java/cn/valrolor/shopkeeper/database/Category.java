/*
 * Holds the Category table schema. A new database gets guid directly from create, so only older
 * databases need the ALTER in onUpgrade.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 分类术语表
 */
public final class Category implements ITable {
	public static final String TABLENAME = "Category";
	/**
	 * Every column except guid is NOT NULL with no default, so inserts must supply code, name,
	 * endFlg, rank, sort and all six lev columns.
	 */
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, " //
			+ " id INTEGER NOT NULL, " //
			+ " code TEXT NOT NULL, " //
			+ " name TEXT NOT NULL, " //
			+ " guid TEXT DEFAULT '', "//
			+ " endFlg TINYINT NOT NULL, "//
			+ " rank INTEGER NOT NULL, "//
			+ " lev1 TEXT NOT NULL, "//
			+ " lev2 TEXT NOT NULL, "//
			+ " lev3 TEXT NOT NULL, "//
			+ " lev4 TEXT NOT NULL, "//
			+ " lev5 TEXT NOT NULL, "//
			+ " lev6 TEXT NOT NULL, "//
			+ " sort INTEGER NOT NULL" //
			+ ");";

	public static final String drop = "DROP TABLE IF EXISTS " + TABLENAME
			+ ";";
	public static final String clear = "DELETE FROM " + TABLENAME + ";"
			+ "UPDATE sqlite_sequence SET seq=0 WHERE name='" + TABLENAME
			+ "';";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From 2 to 10, step 4 adds guid to existing rows with an empty-string default. From 5
		// onward, the loop never reaches this step.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 4:
				db.execSQL("alter table " + TABLENAME
						+ " add guid TEXT DEFAULT ''");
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
