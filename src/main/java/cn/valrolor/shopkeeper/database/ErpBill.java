/*
 * Keeps the SQL for the ErpBill table, where every fee and point amount is stored as text
 * defaulting to '0' and the list columns are also text. It applies this SQL on create, clear and
 * upgrade. Upgrade steps 17, 18 and 19 each produce a table with the same column list as create:
 * step 17 creates it if absent, while steps 18 and 19 drop it first and then build it again. The
 * loop does not stop after a step, so an upgrade crossing several of these runs each in turn. Any
 * upgrade that passes step 18 or 19 leaves an empty table.
 */
package cn.valrolor.shopkeeper.database;

import android.database.sqlite.SQLiteDatabase;

public final class ErpBill implements ITable {
    public static final String TABLENAME = "ErpBill";

    /**
     * The money and point fields are TEXT, so SQLite hands them back as strings and compares them
     * as text. Their defaults are the string '0'. detailList and refundDetailList default to the
     * text '[]', while otherList has no default.
     */
    public final static String create = "CREATE TABLE IF NOT EXISTS " + ErpBill.TABLENAME + " ("
            + "_id INTEGER NOT NULL PRIMARY KEY, "
            + " billID TEXT NOT NULL, "
            + " dayFrom TEXT NOT NULL, "
            + " dayTo TEXT NOT NULL, "
            + " fixFee TEXT DEFAULT '0', "
            + " productFee TEXT DEFAULT '0', "
            + " materialFee TEXT DEFAULT '0', "
            + " sellFee TEXT DEFAULT '0', "
            + " retFee TEXT DEFAULT '0', "
            + " saveFee TEXT DEFAULT '0', "
            + " diffFee TEXT DEFAULT '0', "
            + " rewardFeeTotal TEXT DEFAULT '0', "
            + " otherFee TEXT DEFAULT '0', "
            + " chkRewardFee TEXT DEFAULT '0', "
            + " moreFeeAdd TEXT DEFAULT '0', "
            + " specialFee TEXT DEFAULT '0', "
            + " qsc TEXT DEFAULT '0', "
            + " qscPoint TEXT DEFAULT '0', "
            + " debt TEXT DEFAULT '0', "
            + " qualify TEXT DEFAULT '0', "
            + " totalPoint TEXT DEFAULT '0', "
            + " erpAccount TEXT DEFAULT '0', "      // 账号
            + " erpAccountCode TEXT DEFAULT '0', "
            + " status INTEGER, "
            + " otherList TEXT, "
            + " detailList TEXT DEFAULT '[]', "
            + " refundDetailList TEXT DEFAULT '[]' "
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

        // With oldVersion 16 and newVersion 20, the loop runs steps 17, 18 and 19: the table is
        // created, then dropped and built twice more, ending in the shape of create with no rows.
        // From 19 to 25, only step 19 runs.
        for (int ver = oldVersion; ver < newVersion; ++ver) {
            switch (ver) {
                // IF NOT EXISTS means an ErpBill table that already exists when this step runs
                // keeps its columns and rows.
                case 17:
                    db.execSQL(
                            "CREATE TABLE IF NOT EXISTS " + ErpBill.TABLENAME + " ("
                                    + "_id INTEGER NOT NULL PRIMARY KEY, "
                                    + " billID TEXT NOT NULL, "
                                    + " dayFrom TEXT NOT NULL, "
                                    + " dayTo TEXT NOT NULL, "
                                    + " fixFee TEXT DEFAULT '0', "
                                    + " productFee TEXT DEFAULT '0', "
                                    + " materialFee TEXT DEFAULT '0', "
                                    + " sellFee TEXT DEFAULT '0', "
                                    + " retFee TEXT DEFAULT '0', "
                                    + " saveFee TEXT DEFAULT '0', "
                                    + " diffFee TEXT DEFAULT '0', "
                                    + " rewardFeeTotal TEXT DEFAULT '0', "
                                    + " otherFee TEXT DEFAULT '0', "
                                    + " chkRewardFee TEXT DEFAULT '0', "
                                    + " moreFeeAdd TEXT DEFAULT '0', "
                                    + " specialFee TEXT DEFAULT '0', "
                                    + " qsc TEXT DEFAULT '0', "
                                    + " qscPoint TEXT DEFAULT '0', "
                                    + " debt TEXT DEFAULT '0', "
                                    + " qualify TEXT DEFAULT '0', "
                                    + " totalPoint TEXT DEFAULT '0', "
                                    + " erpAccount TEXT DEFAULT '0', "      // 账号
                                    + " erpAccountCode TEXT DEFAULT '0', "
                                    + " status INTEGER, "
                                    + " otherList TEXT, "
                                    + " detailList TEXT DEFAULT '[]', "
                                    + " refundDetailList TEXT DEFAULT '[]' "
                                    + ");");
                    break;
                // Dropping first is what lets the rebuilt table take this column list. Without the
                // drop, IF NOT EXISTS would keep an older table exactly as it was.
                case 18:
                    db.execSQL("DROP TABLE IF EXISTS ErpBill;");
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + ErpBill.TABLENAME + " ("
                            + "_id INTEGER NOT NULL PRIMARY KEY, "
                            + " billID TEXT NOT NULL, "
                            + " dayFrom TEXT NOT NULL, "
                            + " dayTo TEXT NOT NULL, "
                            + " fixFee TEXT DEFAULT '0', "
                            + " productFee TEXT DEFAULT '0', "
                            + " materialFee TEXT DEFAULT '0', "
                            + " sellFee TEXT DEFAULT '0', "
                            + " retFee TEXT DEFAULT '0', "
                            + " saveFee TEXT DEFAULT '0', "
                            + " diffFee TEXT DEFAULT '0', "
                            + " rewardFeeTotal TEXT DEFAULT '0', "
                            + " otherFee TEXT DEFAULT '0', "
                            + " chkRewardFee TEXT DEFAULT '0', "
                            + " moreFeeAdd TEXT DEFAULT '0', "
                            + " specialFee TEXT DEFAULT '0', "
                            + " qsc TEXT DEFAULT '0', "
                            + " qscPoint TEXT DEFAULT '0', "
                            + " debt TEXT DEFAULT '0', "
                            + " qualify TEXT DEFAULT '0', "
                            + " totalPoint TEXT DEFAULT '0', "
                            + " erpAccount TEXT DEFAULT '0', "      // 账号
                            + " erpAccountCode TEXT DEFAULT '0', "
                            + " status INTEGER, "
                            + " otherList TEXT, "
                            + " detailList TEXT DEFAULT '[]', "
                            + " refundDetailList TEXT DEFAULT '[]' "
                            + ");");
                    break;
                // Rebuilds from create itself, so this step follows any later change to create,
                // unlike the literal column lists written out in steps 17 and 18.
                case 19:
                    db.execSQL("DROP TABLE IF EXISTS ErpBill;");
                    db.execSQL(create);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new install gets the current columns directly and never passes through the drop steps.
        db.execSQL(create);
    }

    @Override
    public void onClear(SQLiteDatabase db) {
        // Runs the clear string, which leaves the table and its columns in place.
        db.execSQL(clear);
    }

}
