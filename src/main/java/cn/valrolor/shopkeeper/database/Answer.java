/*
 * Defines the Answer table schema for the shared ITable callbacks. onCreate builds it for a new
 * database, and onUpgrade builds it only when the upgrade range passes version 13.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

public class Answer implements ITable {
	public static final String TABLENAME = "Answer";
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, "
			+ " id INTEGER NOT NULL, " + " questionID INTEGER NOT NULL, "
			+ " text TEXT NOT NULL, " + " imagePath TEXT, "
			+ " userID INTEGER NOT NULL DEFAULT 0, "
			+ " userName TEXT NOT NULL, " + " created TEXT, "
			+ " modified TEXT" + ");";
	public static final String drop = "DROP TABLE IF EXISTS " + TABLENAME
			+ ";";
	public static final String clear = "DELETE FROM " + TABLENAME + ";"
			+ "UPDATE sqlite_sequence SET seq=0 WHERE name='" + TABLENAME
			+ "';";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Case N runs when oldVersion ≤ N < newVersion. An upgrade from 10 to 20 creates the table
		// at step 13, while one from 14 onward skips it.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 13:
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
