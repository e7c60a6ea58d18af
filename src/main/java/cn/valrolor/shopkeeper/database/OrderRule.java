/*
 * Defines the SQLite table of distribution rules, each holding a name, a type, condition text and
 * result text. The ITable callbacks create, upgrade and empty it by running the shared create and
 * clear strings.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 配货规则
 */
public final class OrderRule implements ITable
{
    public static final String TABLENAME = "OrderRule";

    /**表结构*/
    public static final String create = "CREATE TABLE IF NOT EXISTS "+ TABLENAME +
            " (_id INTEGER NOT NULL PRIMARY KEY," +
            "  name TEXT,"+  //名称
            "  type TINYINT,"+  //类型
            "  conditions TEXT,"+  //规则检查条件
            "  result TEXT "+  //规则
            ");";

    /**清空表的SQL语句*/
    public static final String clear = "DELETE FROM "+ TABLENAME +";"+
            "UPDATE sqlite_sequence SET seq=0 WHERE name='"+ TABLENAME +"';";
    /**删除表的SQL语句*/
    public static final String drop = "DROP TABLE IF EXISTS "+ TABLENAME +";";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(int version=oldVersion;version<newVersion;version++)
            switch (version)
            {
                // Version 1 is the only step, so an upgrade that starts at 1 creates the table.
                // Starting at 2 or later changes nothing, and IF NOT EXISTS leaves an existing
                // table as it is.
                case 1:
                    db.execSQL(create);
                    break;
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
