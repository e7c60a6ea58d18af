/*
 * Defines the SQLite table of shop user accounts as shared SQL strings, with the ITable callbacks
 * that run them. Each row holds login ID, password, name, identification number, contact details,
 * role and sex.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

public final class ShopUser implements ITable
{
    public static final String TABLENAME = "ShopUser";

    /**表结构*/
    public static final String create = "CREATE TABLE IF NOT EXISTS "+TABLENAME+
            " (_id INTEGER NOT NULL PRIMARY KEY," +
            "  id INTEGER NOT NULL," +
            "  shopID INTEGER NOT NULL," +
            "  loginUserID TEXT NOT NULL," +
            "  type INTEGER NOT NULL," +
            "  password TEXT NOT NULL," +
            "  name TEXT NOT NULL," +
            "  identificationNum TEXT NOT NULL," +
            "  tel TEXT," +
            "  mobile TEXT," +
            "  email TEXT," +
            "  role INTEGER NOT NULL," +
            "  sex INTEGER"+
            ");";

    /**清空表的SQL语句*/
    public static final String clear = "DELETE FROM "+TABLENAME+";"+
            "UPDATE sqlite_sequence SET seq=0 WHERE name='"+TABLENAME+"';";
    /**删除表的SQL语句*/
    public static final String drop = "DROP TABLE IF EXISTS "+TABLENAME+";";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The loop visits each version but has no steps, so upgrading never alters this table.
        // Only onCreate builds it and only onClear empties it.
        for(int version=oldVersion;version<newVersion;version++) {}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // create uses IF NOT EXISTS, so calling onCreate on a database that already has this table
        // leaves the table and its rows unchanged.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db) {
        db.execSQL(clear);
    }
}
