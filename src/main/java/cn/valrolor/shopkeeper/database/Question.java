package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 问题缓存表
 */
public class Question implements ITable
{
    public static final String TABLENAME = "Question";
    /**表结构*/
    public static final String create = "CREATE TABLE IF NOT EXISTS "+ TABLENAME +
            " (_id INTEGER NOT NULL PRIMARY KEY," +
            "  id INTEGER NOT NULL," +

            "  questionCode TEXT,"+ //问题编码

            "  title TEXT NOT NULL," +
            "  shortTitle TEXT NOT NULL,"+  //问题的简短标题
            "  qacenterCategory TEXT,"+//类别
            "  categoryCode TEXT,"+//类别编号

            "  userID INTEGER NOT NULL DEFAULT 0," +
            "  status INTEGER NOT NULL DEFAULT 0," +

            "  appDelete INTEGER NOT NULL DEFAULT 0,"+  //APP是否允许删除
            "  created TEXT NOT NULL,"+   //创建时间(接受到时间或插入时间)
            "  lastAnswerContent TEXT ,"+//最后一次回复消息

            "  unhandledCount INTEGER NOT NULL DEFAULT 0,"+  //未处理的个数
            "  unreadCount INTEGER NOT NULL DEFAULT 0"+
            ");";

    /**清空表的SQL语句*/
    public static final String clear = "DELETE FROM "+ TABLENAME +";"+
            "UPDATE sqlite_sequence SET seq=0 WHERE name='"+ TABLENAME +"';";
    /**删除表的SQL语句*/
    public static final String drop = "DROP TABLE IF EXISTS "+ TABLENAME +";";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Steps run once per version in ascending order. For example, upgrading from 20 to 31 runs
        // cases 23 and 25.
        for(int version=oldVersion;version<newVersion;version++)
            switch (version)
            {
                case 13:
                    // The table is created with every column, so no later step runs for it.
                    db.execSQL(create);
                    return;

                case 23:
                    // Existing rows get 0 because of the NOT NULL default.
                    db.execSQL("alter table "+Question.TABLENAME+" add unreadCount INTEGER NOT NULL DEFAULT 0;");
                    break;

                case 25:
                    // Dropping the table discards all cached rows, including counts set after step
                    // 23. The rebuilt table takes the full create schema, so step 30 does not run.
                    db.execSQL(drop);
                    db.execSQL(create);
                    return;

                case 30:
                    // The column is nullable with no default, so existing rows get NULL.
                    db.execSQL("alter table "+TABLENAME+" add lastAnswerContent TEXT ;");
                    break;
            }
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // A fresh database gets every column directly, without any upgrade steps.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db)
    {
        db.execSQL(clear);
    }
}
