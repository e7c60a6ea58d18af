/*
 * Holds the SQL for the DailyOrderDetail table and applies it on create, clear and version
 * upgrade. During an upgrade, each loop step adds one column until step 27 rebuilds the table from
 * create and ends the upgrade. Because create already has every column the steps add, a fresh
 * table and an upgraded one end with the same columns.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

public final class DailyOrderDetail implements ITable {
    public final static String TABLENAME = "DailyOrderDetail";

    /**
     * id and orderID fall back to 0 when an insert omits them. The quantity columns are DOUBLE and
     * allow NULL, price defaults to 0, and org_price is stored as text.
     */
    public final static String create = "CREATE TABLE IF NOT EXISTS " + DailyOrderDetail.TABLENAME
            + " ("
            + "_id INTEGER NOT NULL PRIMARY KEY, "
            + " id INTEGER NOT NULL DEFAULT 0, "
            + " orderID INTEGER NOT NULL DEFAULT 0, "
            + " categoryName TEXT, "
            + " categoryCode TEXT, "
            + " materialID INTEGER, "
            + " materialCode TEXT, "
            + " materialName TEXT, "
            + " guid TEXT DEFAULT '', "
            + " applyNum DOUBLE, "  // 申请数量
            + " comfirmNum DOUBLE, " // 审核数量
            + " addNum DOUBLE, "
            + " addNumComfirm DOUBLE, "
            + " fixNum DOUBLE, " // 变更数量
            + " price DOUBLE NOT NULL DEFAULT 0, "
            + " autoFlg TINYINT NOT NULL DEFAULT 0, "
            + " deleteFlg TINYINT NOT NULL DEFAULT 0, "
            + " unit TEXT DEFAULT '', "
            + " createdID INTEGER, "
            + " created TEXT, "
            + " modifiedID INTEGER, "
            + " modified TEXT, "
            + " org_price TEXT DEFAULT '', "
            + " memo TEXT DEFAULT ''"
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

        // Upgrading from 5 to 30 runs steps 6, 8, 9 and 11, which add columns, then step 27, which
        // discards those changes together with all rows. Upgrading from 30 to 46 runs only steps
        // 37 and 45.
        for (int ver = oldVersion; ver < newVersion; ++ver) {
            switch (ver) {
                // Drops and recreates the table from create, so every detail row is lost when an
                // upgrade passes version 27. Columns from the earlier steps 6, 8, 9 and 11 and the
                // later steps 37 and 45 are already in create, so the later steps do not run.
                case 27:
                    db.execSQL("DROP TABLE IF EXISTS DailyOrderDetail;");
                    db.execSQL(create);
                    return;
                case 6:
                    db.execSQL("alter table DailyOrderDetail add guid TEXT DEFAULT ''");
                    break;
                case 8:
                    // The NOT NULL column needs its DEFAULT 0 for SQLite to add it to a table that
                    // may already hold rows.
                    db.execSQL("alter table DailyOrderDetail add autoFlg TINYINT NOT NULL DEFAULT 0");
                    break;
                case 9:
                    db.execSQL("alter table DailyOrderDetail add price DOUBLE NOT NULL DEFAULT 0");
                    break;
                case 11:
                    db.execSQL("alter table DailyOrderDetail add unit TEXT DEFAULT ''");
                    break;
                case 37:
                    db.execSQL("alter table DailyOrderDetail add org_price TEXT DEFAULT ''");
                    break;
                case 45:
                    db.execSQL("alter table DailyOrderDetail add memo TEXT DEFAULT ''");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the table with every column at once, so a new install takes no upgrade step.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db) {
        db.execSQL(clear);
    }
}
