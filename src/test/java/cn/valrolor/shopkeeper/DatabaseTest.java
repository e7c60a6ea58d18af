/*
 * Two checks on the local store. Each table's onUpgrade, run from the listed old version on an
 * empty in-memory database, must yield the same column names as onCreate on another. Every listed
 * bean type's default instances must be equal with equal hashes, and ExamineOrderInfo equality
 * must cover the examiner's id and name.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import cn.valrolor.shopkeeper.database.CachedDailyOrderDetail;
import cn.valrolor.shopkeeper.database.DailyOrder;
import cn.valrolor.shopkeeper.database.DailyOrderDetail;
import cn.valrolor.shopkeeper.database.ExamineOrder;
import cn.valrolor.shopkeeper.database.ExamineOrderDetail;
import cn.valrolor.shopkeeper.database.ITable;
import cn.valrolor.shopkeeper.database.Material;
import cn.valrolor.shopkeeper.database.Notification;
import cn.valrolor.shopkeeper.database.Question;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.*;

/** The tables' upgrade steps and the beans' equality, which the local store rests on. */
public class DatabaseTest extends AppTestBase {

    /** A database upgraded from the step that creates or rebuilds a table has that table as a fresh install does. */
    @Test
    public void upgradeFromOldVersionsGivesTheCurrentTables() {
        // Some tables run twice, from two versions, such as CachedDailyOrderDetail from 3 and from
        // 27, so each path through the upgrade steps gets checked.
        assertUpgradeFrom(3, new DailyOrder(), DailyOrder.TABLENAME);
        assertUpgradeFrom(27, new DailyOrderDetail(), DailyOrderDetail.TABLENAME);
        assertUpgradeFrom(3, new CachedDailyOrderDetail(), CachedDailyOrderDetail.TABLENAME);
        assertUpgradeFrom(27, new CachedDailyOrderDetail(), CachedDailyOrderDetail.TABLENAME);
        assertUpgradeFrom(2, new ExamineOrder(), ExamineOrder.TABLENAME);
        assertUpgradeFrom(2, new ExamineOrderDetail(), ExamineOrderDetail.TABLENAME);
        assertUpgradeFrom(28, new ExamineOrderDetail(), ExamineOrderDetail.TABLENAME);
        assertUpgradeFrom(5, new Material(), Material.TABLENAME);
        assertUpgradeFrom(27, new Material(), Material.TABLENAME);
        assertUpgradeFrom(13, new Question(), Question.TABLENAME);
        assertUpgradeFrom(25, new Question(), Question.TABLENAME);
        assertUpgradeFrom(13, new Notification(), Notification.TABLENAME);
    }

    private static void assertUpgradeFrom(int version, ITable table, String name) {
        // A null path gives an in-memory database, so each call starts from nothing and the two
        // are independent.
        SQLiteDatabase fresh = SQLiteDatabase.create(null), upgraded = SQLiteDatabase.create(null);
        table.onCreate(fresh);
        // The upgraded database is empty, so the steps from this version alone must produce the
        // table.
        table.onUpgrade(upgraded, version, SQLiteHelper.VERSION);
        // Only column names are compared; types, defaults and column order are ignored.
        assertEquals(name + " from " + version, columns(fresh, name), columns(upgraded, name));
        // Also runs onClear on the upgraded table, so a failure there fails the test.
        table.onClear(upgraded);
    }

    private static Set<String> columns(SQLiteDatabase db, String table) {
        // limit 0 returns no rows, but the cursor still carries the table's column names.
        Cursor c = db.rawQuery("select * from " + table + " limit 0", null);
        try {
            // A TreeSet makes the comparison order-free and prints the names sorted in a failure
            // message.
            return new TreeSet<String>(Arrays.asList(c.getColumnNames()));
        } finally {
            c.close();
        }
    }

    /** Equal beans are one element of a hash set; examine orders differing only in the examiner are not equal. */
    @Test
    public void beansAgreeOnEqualityAndHash() throws Exception {
        for (Class<?> type : new Class<?>[] { AccountInfo.class, AnswerInfo.class, BillDetailInfo.class, BillInfo.class,
                BillRecordInfo.class, BulletinInfo.class, CampaignInfo.class, CategoryInfo.class, DailyOrderDetailInfo.class,
                DailyOrderInfo.class, ExamineOrderDetailInfo.class, ExamineOrderInfo.class, MaterialInfo.class,
                OrderRuleInfo.class, QuestionInfo.class, ShopUserInfo.class }) {
            // newInstance needs a public no-argument constructor. A set size of 1 needs equals to
            // return true and both hashes to match.
            Set<Object> set = new HashSet<Object>(Arrays.asList(type.newInstance(), type.newInstance()));
            assertEquals(type.getSimpleName(), 1, set.size());
        }
        // b changes one examiner field at a time and puts it back, so each assertFalse isolates
        // one field. Equality returns at 0 and null, which are therefore the defaults a fresh bean
        // has.
        ExamineOrderInfo a = new ExamineOrderInfo(), b = new ExamineOrderInfo();
        b.setExamineUserID(3);
        assertFalse(a.equals(b));
        b.setExamineUserID(0);
        b.setExamineUserName("inspector");
        assertFalse(a.equals(b));
        b.setExamineUserName(null);
        assertTrue(a.equals(b));
    }
}
