/*
 * Holds the Campaign table schema. The table is created with a new database or by an upgrade whose
 * range includes version 43, and onClear empties it through the clear statement.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

public class Campaign implements ITable {
	public static final String TABLENAME = "Campaign";
	/**
	 * Unlike the other tables here, id is TEXT. date_from and date_to are TEXT as well, so how
	 * they sort in queries depends on the string format the caller stores.
	 */
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, "
			+ " id TEXT NOT NULL, " + " name TEXT NOT NULL, "
			+ " type TEXT NOT NULL, " + " result TEXT, " + " districts TEXT, "
			+ " date_from TEXT, " + " date_to TEXT, " + " description TEXT"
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
			case 43:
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
