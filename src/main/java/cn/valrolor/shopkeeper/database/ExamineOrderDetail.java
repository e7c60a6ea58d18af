package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 盘点选品
 */
public final class ExamineOrderDetail implements ITable
{
    public static final String TABLENAME = "ExamineOrderDetail";

    /**表结构*/
    public static final String create = "CREATE TABLE IF NOT EXISTS "+TABLENAME+
    " (_id INTEGER NOT NULL PRIMARY KEY," +
    "  id INTEGER NOT NULL DEFAULT 0," +
    "  examineID INTEGER NOT NULL DEFAULT 0," +
    "  categoryName TEXT," +
    "  categoryCode TEXT," +

    "  materialID INTEGER," +
    "  materialCode TEXT," +
    "  materialName TEXT," +

    //配货数量
    "  distributionNum DOUBLE NOT NULL DEFAULT 0," +
    //盘点数量
    "  examineNum DOUBLE NOT NULL DEFAULT 0," +
    //配货价格
    "  price DOUBLE NOT NULL DEFAULT 0," +

    /**自动分配标志*/
    "  autoFlg TINYINT NOT NULL DEFAULT 0," +

    "  unit TEXT NOT NULL DEFAULT ''," +

    "  createdID INTEGER," +
    "  created TEXT," +
    "  memo TEXT DEFAULT ''"+
    ");";

    /**清空表的SQL语句*/
    public static final String clear = "DELETE FROM "+TABLENAME+";"+
            "UPDATE sqlite_sequence SET seq=0 WHERE name='"+TABLENAME+"';";
    /**删除表的SQL语句*/
    public static final String drop = "DROP TABLE IF EXISTS "+TABLENAME+";";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each pass applies the step for one version, where oldVersion <= version < newVersion, in
        // ascending order. For example, an upgrade from 20 to 30 runs cases 24 and 28.
        for(int version=oldVersion;version<newVersion;version++)
            switch (version)
            {
                case 2:
                    // IF NOT EXISTS makes this do nothing when the table is already present. The
                    // table first appears here with every column, so no later step runs for it.
                    db.execSQL(create);
                    return;

                //添加字段配货数量、商品配货价格
                case 24:
                {
                    // Existing rows get 0 in both new columns because of the NOT NULL defaults.
                    String sql = "alter table "+TABLENAME+" add distributionNum DOUBLE NOT NULL DEFAULT 0;";
                    db.execSQL(sql);
                    sql = "alter table "+TABLENAME+" add price DOUBLE NOT NULL DEFAULT 0;";
                    db.execSQL(sql);
                }
                    break;

                //重建表
                case 28:
                {
                    // Dropping the table discards every stored row. The rebuilt table takes the
                    // full current create schema, so the later steps do not run.
                    db.execSQL(drop);
                    db.execSQL(create);
                }
                    return;

                //添加 自动分配标志 字段
                case 29:
                {
                    String sql = "alter table "+TABLENAME+" add autoFlg TINYINT NOT NULL DEFAULT 0;";
                    db.execSQL(sql);
                }
                    break;

                //添加备注信息
                case 45:
                    db.execSQL("alter table "+TABLENAME+" add memo TEXT DEFAULT ''");
                    break;
            }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets the full current schema, including every column that the upgrade
        // steps add.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db) {
        // Removes all rows but keeps the table and its schema.
        db.execSQL(clear);
    }
}
