/*
 * Defines the SQLite schema of the DailyOrder table as SQL strings and applies it through three
 * callbacks. onCreate builds the table from create, onClear empties it, and onUpgrade walks each
 * version step between the old and the new database version. A step either adds the columns
 * introduced at that version or, at step 3, builds the whole table and stops. The create string
 * and the step-3 statement carry the same column list, so a fresh table and one built during an
 * upgrade match. A new column therefore has to go into both, plus an alter step of its own.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

public final class DailyOrder implements ITable {
    public final static String TABLENAME = "DailyOrder";

    /**
     * This is the full current column list. IF NOT EXISTS leaves an existing table untouched, so
     * running it against a table of an older shape adds no columns.
     */
    public final static String create =
            "CREATE TABLE IF NOT EXISTS " + DailyOrder.TABLENAME + " ("
                    + "_id INTEGER NOT NULL PRIMARY KEY, "
                    + " id INTEGER NOT NULL, "
                    + " orderCode TEXT NOT NULL, "
                    + " shopUserID INTEGER NOT NULL, "
                    + " memo TEXT, "
                    + " status TINYINT NOT NULL, "
                    + " deleteFlg TINYINT NOT NULL DEFAULT 0, "
                    + " billFee DOUBLE DEFAULT 0, "
                    + " billStatus TINYINT NOT NULL DEFAULT 1, "
                    + " cancelFlg TISNYINT NOT NULL DEFAULT 0, "
                    + " addFlg TINYINT NOT NULL DEFAULT 0, "
                    + " createdID INTEGER, "
                    + " created TEXT NOT NULL, "
                    + " modifiedID INTEGER, "
                    + " fee DOUBLE DEFAULT 0, "
                    + "received_fee DOUBLE DEFAULT 0, "
                    + "pay_flg INTEGER DEFAULT 1, "
                    + "order_img TEXT, "
                    + " expect_date TEXT, "
                    + " modified TEXT "
                    + ");";

    /**
     * IF EXISTS lets this run whether or not the table is present.
     */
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

        // Each value of ver is the step from ver to ver+1. Upgrading from 30 to 36 runs steps 32,
        // 33, 34 and 35 in that order, adding billStatus, billFee, fee with received_fee, and
        // pay_flg. When oldVersion is not below newVersion, nothing runs.
        for (int ver = oldVersion; ver < newVersion; ++ver) {
            // The loop sets the run order, not the order of the cases. Case 3 is written last but
            // runs first, and it ends the upgrade of this table.
            switch (ver) {
                case 24:
                    // SQLite only accepts adding a NOT NULL column when it has a non-null default,
                    // so existing rows receive 0 here.
                    db.execSQL("alter table DailyOrder add addFlg TINYINT NOT NULL DEFAULT 0;");
                    break;
                case 26:
                    db.execSQL(
                            "alter table DailyOrder add cancelFlg TINYINT NOT NULL DEFAULT 0;");
                    break;
                // Existing orders get billStatus 1, the same default that create uses.
                case 32:
                    db.execSQL(
                            "alter table DailyOrder add billStatus TINYINT NOT NULL DEFAULT 1;");
                    break;
                case 33:
                    db.execSQL("alter table DailyOrder add billFee DOUBLE DEFAULT 0;");
                    break;
                // Both fee columns are added in one step, so any run that passes step 34 gets
                // both.
                case 34:
                    db.execSQL("alter table DailyOrder add fee DOUBLE DEFAULT 0;");
                    db.execSQL("alter table DailyOrder add received_fee DOUBLE DEFAULT 0;");
                    break;
                case 35:
                    db.execSQL("alter table DailyOrder add pay_flg TINYINT DEFAULT 1;");
                    break;
                // Rows present before steps 38 and 41 get an empty string in these columns. Rows
                // of a table built from create get NULL, since create gives order_img and
                // expect_date no default.
                case 38:
                    db.execSQL("alter table DailyOrder add order_img TEXT DEFAULT '';");
                    break;
                case 41:
                    db.execSQL("alter table DailyOrder add expect_date TEXT DEFAULT '';");
                    break;
                // The table first appears in step 3, built with the full column list, so no later
                // step runs for it.
                case 3:
                    // For an upgrade from 1 to 45, steps 1 and 2 fall to default, step 3 creates
                    // the table, and steps 24 to 44 never run.
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS " + DailyOrder.TABLENAME + " ("
                                    + "_id INTEGER NOT NULL PRIMARY KEY, "
                                    + " id INTEGER NOT NULL, "
                                    + " orderCode TEXT NOT NULL, "
                                    + " shopUserID INTEGER NOT NULL, "
                                    + " memo TEXT, "
                                    + " status TINYINT NOT NULL, "
                                    + " deleteFlg TINYINT NOT NULL DEFAULT 0, "
                                    + " billFee DOUBLE DEFAULT 0, "
                                    + " billStatus TINYINT NOT NULL DEFAULT 1, "
                                    + " cancelFlg TISNYINT NOT NULL DEFAULT 0, "
                                    + " addFlg TINYINT NOT NULL DEFAULT 0, "
                                    + " createdID INTEGER, "
                                    + " created TEXT NOT NULL, "
                                    + " modifiedID INTEGER, "
                                    + " fee DOUBLE DEFAULT 0, "
                                    + "received_fee DOUBLE DEFAULT 0, "
                                    + "pay_flg INTEGER DEFAULT 1, "
                                    + "order_img TEXT, "
                                    + " expect_date TEXT, "
                                    + " modified TEXT "
                                    + ");");
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs create unchanged, so a new install gets every column without any upgrade step.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db) {
        // Runs the clear string, which leaves the table and its columns in place.
        db.execSQL(clear);
    }
}
