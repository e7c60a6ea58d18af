package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Each table class carries its own creation, per-version upgrade steps and data clearing.
 * onUpgrade receives the whole version range.
 */
public interface ITable
{
    /**
     * 更新表结构
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * 创建表结构
     * @param db
     */
    public void onCreate(SQLiteDatabase db);

    /**
     * 清空表数据
     * @param db
     */
    public void onClear(SQLiteDatabase db);
}
