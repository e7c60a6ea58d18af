/*
 * Keeps the Bulletin table schema: new databases get it in full, and older ones gain the read
 * column during upgrade. onClear runs no SQL, so clearing leaves bulletins in place.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

public class Bulletin implements ITable {
	public static final String TABLENAME = "Bulletin";
	public static final String create = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " (_id INTEGER NOT NULL PRIMARY KEY, "
			+ " id INTEGER NOT NULL, " + " title TEXT NOT NULL, "
			+ " published TEXT NOT NULL, " + " content TEXT NOT NULL, "
			+ " read INT NOT NULL DEFAULT 0" + ");";
	public static final String drop = "DROP TABLE IF EXISTS " + TABLENAME
			+ ";";
	public static final String clear = "DELETE FROM " + TABLENAME + ";"
			+ "UPDATE sqlite_sequence SET seq=0 WHERE name='" + TABLENAME
			+ "';";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from 2 to 5 runs step 3, which adds read and sets it to 0 on existing rows.
		// Databases already at version 4 or later have the column and never reach this step.
		for (int i = oldVersion; i < newVersion; i++) {
			switch (i) {
			case 3:
				db.execSQL("alter table " + TABLENAME
						+ " add read INT NOT NULL DEFAULT 0;");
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
	}
}
