package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 商品料码
 */
public final class Material implements ITable
{
    public static final String TABLENAME = "Material";

    /**表结构*/
    public static final String create = "CREATE TABLE IF NOT EXISTS "+TABLENAME+
    " (_id INTEGER NOT NULL PRIMARY KEY," +//自己用的主键ID，而不是服务器的数据库主键ID
    "  id INTEGER NOT NULL," +//服务器的数据库主键ID
    "  materialCode TEXT NOT NULL," +//商品编码
    "  materialName TEXT NOT NULL," +//商品名称
    "  categoryCode TEXT NOT NULL," +//类别编码
    "  categoryName TEXT NOT NULL DEFAULT ''," +//类别名称
    "  materialImg TEXT DEFAULT ''," +//商品图片
    "  pinyin TEXT DEFAULT '',"+//拼音索引，用于搜索
    "  materialShortName TEXT DEFAULT ''," +//商品简称
    "  barcode TEXT DEFAULT ''," +//商品条形码
    "  comment TEXT ," +
    "  unitComment TEXT ," + //计量单位的备注信息
    "  productionPlace TEXT ," +
    "  standardName TEXT ," +
    "  unitOrder TEXT DEFAULT ''," +//计量单位排序
    "  thumbnail TEXT DEFAULT ''," +//商品缩略图
    "  supplyPrice DOUBLE NOT NULL," +
    "  multiple INTEGER NOT NULL," +//单位是否有比例关系
    "  hideFlg INTEGER DEFAULT 0," +//隐藏标记
    "  minNum DOUBLE DEFAULT 0"+//最小供货量
    ");";

    /**清空表的SQL语句*/
    public static final String clear = "DELETE FROM "+TABLENAME+";"+
            "UPDATE sqlite_sequence SET seq=0 WHERE name='"+TABLENAME+"';";
    /**删除表的SQL语句*/
    public static final String drop = "DROP TABLE IF EXISTS "+TABLENAME+";";

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run once per version in the range, in ascending order. For example, upgrading from
        // 6 to 28 runs cases 7, 24 and 27.
        for(int version=oldVersion;version<newVersion;version++)
            switch (version)
            {
                // IF NOT EXISTS leaves an existing table untouched. The table first appears here
                // with every column, so no later step runs for it.
                case 5:
                    db.execSQL(create);
                    return;

                case 7:
                    db.execSQL("alter table "+TABLENAME+" add hideFlg INTEGER DEFAULT 0;");
                    db.execSQL("alter table "+TABLENAME+" add minNum DOUBLE DEFAULT 0;");
                    break;

                case 24:
                    // SQLite only accepts a NOT NULL column in ALTER TABLE when it has a non-null
                    // default. Existing rows get ''.
                    db.execSQL("alter table "+TABLENAME+" add categoryName TEXT NOT NULL DEFAULT '';");
                    break;

                case 27:
                    // Dropping the table discards every stored row. The rebuilt table has every
                    // column in create, so the later steps do not run.
                    db.execSQL(drop);
                    db.execSQL(create);
                    return;

                case 31:
                {
                    // These columns are nullable with no default, so rows already present get
                    // NULL.
                    db.execSQL("alter table "+TABLENAME+" add comment TEXT ;");
                    db.execSQL("alter table "+TABLENAME+" add unitComment TEXT ;");
                    db.execSQL("alter table "+TABLENAME+" add productionPlace TEXT ;");
                    db.execSQL("alter table "+TABLENAME+" add standardName TEXT ;");
                }
                    break;
                case 44://缩略图
                {
                    db.execSQL("alter table "+TABLENAME+" add thumbnail TEXT ;");
                }
                    break;
            }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets the complete current schema directly, without any upgrade steps.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db) {
        db.execSQL(clear);
    }
}
