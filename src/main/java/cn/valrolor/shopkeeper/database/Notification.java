/*
 * Defines the SQLite table for message-center notifications as shared SQL strings, and the ITable
 * callbacks that run them. Each row links a question and an answer to a user and has a read flag.
 * onCreate builds the table on a new database, onUpgrade applies the steps for the versions being
 * passed, and onClear runs clear to empty it.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 消息中心对应表
 */
public class Notification implements ITable
{
    public static final String TABLENAME = "Notification";
    /**表结构*/
    public static final String create = "CREATE TABLE IF NOT EXISTS "+ TABLENAME +
            " (_id INTEGER NOT NULL PRIMARY KEY," +
            "  id INTEGER NOT NULL," +

            "  questionID INTEGER NOT NULL DEFAULT 0," +
            "  question TEXT,"+ //问题简述
            "  answerID INTEGER NOT NULL DEFAULT 0," +
            "  answer TEXT,"+ //回答条目简单描述

            "  userID INTEGER NOT NULL DEFAULT 0," +
            "  userName TEXT NOT NULL," +
            "  text TEXT NOT NULL," +
            "  created TEXT NOT NULL,"+   //创建时间(接受到时间或插入时间)
            "  modified TEXT NOT NULL,"+  //修改时间
            "  read INT NOT NULL DEFAULT 0"+
            ");";

    /**清空表的SQL语句*/
    public static final String clear = "DELETE FROM "+ TABLENAME +";"+
            "UPDATE sqlite_sequence SET seq=0 WHERE name='"+ TABLENAME +"';";
    /**删除表的SQL语句*/
    public static final String drop = "DROP TABLE IF EXISTS "+ TABLENAME +";";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Each version from oldVersion up to newVersion - 1 is visited once, in ascending order,
        // so an upgrade from 10 to 30 runs case 13 and then case 23.
        for(int version=oldVersion;version<newVersion;version++)
            switch (version)
            {
                // This step ends with break rather than return, so an upgrade that spans both 13
                // and 23 creates the table and then rebuilds it at 23.
                case 13:
                {
                    db.execSQL(create);
                }
                    break;

                case 23:
                    // Upgrading past 23 removes all its rows: the table is dropped and created again
                    // as a fresh database has it, since onClear and deleteQuestion still use it.
                    db.execSQL(drop);
                    db.execSQL(create);
                    break;
            }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db)
    {
        db.execSQL(clear);
    }
}
