/*
 * Holds the SQL for the ExamineOrder table and applies it on create, clear and upgrade. onUpgrade
 * logs both version numbers, then walks each step from the old version up to the new one. Step 2
 * builds the full table and stops, while steps 20, 21, 22 and 28 add the columns an older table
 * lacks. The step-2 statement and create share one column list, so both paths yield the same
 * table.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * @see ITable
 */
public final class ExamineOrder implements ITable {
    public final static String TABLENAME = "ExamineOrder";

    /**
     * orderCode, distributionsCode and examineCode must be supplied on insert, while id and status
     * fall back to 0.
     */
    public final static String create =
            "CREATE TABLE IF NOT EXISTS " + ExamineOrder.TABLENAME + " ("
                    + "_id INTEGER NOT NULL PRIMARY KEY, "
                    + " orderCode TEXT NOT NULL, "
                    + " distributionsCode TEXT NOT NULL, "
                    + " id INTEGER NOT NULL DEFAULT 0, "
                    + " examineCode TEXT NOT NULL, "
                    + " shopUserID INTEGER, "
                    + " shopUserName TEXT, "
                    + " distributionsUserID INTEGER, "
                    + " distributionsUserName TEXT, "
                    + " examineUserID INTEGER, "
                    + " examineUserName TEXT, "
                    + " memo TEXT, "
                    + " logisticsCode TEXT, "
                    + " logisticsName TEXT, "
                    + " createdID INTEGER, "
                    + " created TEXT, "
                    + " status INTEGER DEFAULT 0 , "
                    + "modifiedID INTEGER, "
                    + " modified TEXT "
                    + ");";

    public final static String drop = "DROP TABLE IF EXISTS " + TABLENAME + ";";
    /**
     * Deletes every row, then sets the seq value of the sqlite_sequence entry whose name matches
     * this table to 0.
     */
    public final static String clear = "DELETE FROM " + TABLENAME + ";" +
            "UPDATE sqlite_sequence SET seq=0 WHERE name='" + TABLENAME + "';";

    /**
     * 每个版本添加的列
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both versions at info level under tags named after them, before any step runs and
        // even when no step applies.
        Log.i("newVersion", newVersion + "");
        Log.i("oldVersion", oldVersion + "");
        // Upgrading from 19 to 29 runs steps 20, 21, 22 and 28, adding status, the two logistics
        // columns, the two modified columns and id, in that order. An upgrade starting at 2 or
        // below reaches step 2 and returns before any of these steps.
        for (int ver = oldVersion; ver < newVersion; ++ver) {
            switch (ver) {
                // The table first appears in step 2, created with the full column list, so no later
                // step runs for it.
                case 2:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS " + ExamineOrder.TABLENAME + " ("
                                    + "_id INTEGER NOT NULL PRIMARY KEY, "
                                    + " orderCode TEXT NOT NULL, "
                                    + " distributionsCode TEXT NOT NULL, "
                                    + " id INTEGER NOT NULL DEFAULT 0, "
                                    + " examineCode TEXT NOT NULL, "
                                    + " shopUserID INTEGER, "
                                    + " shopUserName TEXT, "
                                    + " distributionsUserID INTEGER, "
                                    + " distributionsUserName TEXT, "
                                    + " examineUserID INTEGER, "
                                    + " examineUserName TEXT, "
                                    + " memo TEXT, "
                                    + " logisticsCode TEXT, "
                                    + " logisticsName TEXT, "
                                    + " createdID INTEGER, "
                                    + " created TEXT, "
                                    + " status INTEGER DEFAULT 0 , "
                                    + "modifiedID INTEGER, "
                                    + " modified TEXT "
                                    + ");");
                    return;
                case 20:
                    db.execSQL("alter table ExamineOrder add status INTEGER DEFAULT 0");
                    break;
                case 21:
                    db.execSQL("alter table ExamineOrder add logisticsCode TEXT;");
                    // Both logistics columns are added in one step, so a table that passes step 21
                    // has both or neither step applied.
                    db.execSQL("alter table ExamineOrder add logisticsName TEXT;");
                    break;
                case 22:
                    db.execSQL("alter table ExamineOrder add modifiedID INTEGER;");
                    db.execSQL("alter table ExamineOrder add modified TEXT;");
                    break;
                case 28:
                    // SQLite needs the DEFAULT 0 to add a NOT NULL column, so rows already present
                    // get id 0.
                    db.execSQL("alter table ExamineOrder add id INTEGER NOT NULL DEFAULT 0;");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the table with all columns at once, so a new install needs none of the alter
        // steps.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db) {
        db.execSQL(clear);
    }
}
