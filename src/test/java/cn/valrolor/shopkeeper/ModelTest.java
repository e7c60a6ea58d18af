package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Parcel;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.pridevel.util.Arith;

import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.database.bean.AnswerInfo;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.fragment.BulletinFragment_;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

/** The beans between the server's JSON, SQLite, the order index and the screens' parcels. */
public class ModelTest extends AppTestBase {

    /** Users, bulletins and answers from the server go into SQLite through the beans and come back. */
    @Test
    public void serverJsonGoesThroughTheBeansIntoSQLiteAndBack() throws Exception {
        MainActivity activity = loginAs("13800000001", "admin", "123456");
        final SQLiteHelper_ db = SQLiteHelper_.getInstance_(activity);
        WebClientHelper_ web = WebClientHelper_.getInstance_(activity);
        JSONObject state = server.state();

        // the shop's other user, synced at login, logs in offline under its own id
        assertEquals(2, db.checkLogin("13800000002", "222222"));

        // bulletins newest first, as published, read only where the shop read them before
        ArrayList<BulletinInfo> bulletins = db.getBulletinInfo(false);
        assertEquals(3, bulletins.size());
        for (int i = 0; i < 3; i++) {
            JSONObject sent = state.getJSONArray("announcements").getJSONObject(2 - i);
            BulletinInfo b = bulletins.get(i);
            assertEquals(sent.getInt("id"), b.getId());
            assertEquals(sent.getString("title"), b.getTitle());
            assertEquals(sent.getString("published"), b.getPublished());
            assertEquals(sent.getString("content"), b.getContent());
            assertEquals(sent.getInt("id") == 1 ? 1 : 0, b.getRead());
        }

        // a question's answers, as QuestionActivity syncs them and AnswerListAdapter reads them
        CommonResult detail = web.create("qacenter/get-question-detail").put("question_id", 1)
                .put("after_time", db.getLastAnswerTime(1)).doPost();
        db.syncAnswers(1, detail.getData().optJSONArray("answers"));
        JSONArray sentAnswers = state.getJSONArray("questions").getJSONObject(0).getJSONArray("answers");
        Cursor c = db.getAnswerCursor(1);
        assertEquals(2, c.getCount());
        while (c.moveToNext()) {
            JSONObject sent = sentAnswers.getJSONObject(c.getPosition());
            AnswerInfo a = new AnswerInfo().parseCursor(c);
            assertEquals(sent.getString("text"), a.getText());
            assertEquals(sent.getInt("user_id"), a.getUserID());
            assertEquals(sent.getString("user_name"), a.getUserName());
            assertEquals(sent.getString("created"), a.getCreated());
            assertEquals(1, a.getQuestionID());
        }
        c.close();
        assertEquals(sentAnswers.getJSONObject(1).getString("created"), db.getLastAnswerTime(1));

        // the newest unread bulletin handed to its fragment in a parcel, as its arguments are kept: shown, marked read whole
        BulletinActivity shown = Robolectric.buildActivity(BulletinActivity_.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(shown.getSupportFragmentManager().findFragmentById(R.id.container).getArguments());
        parcel.setDataPosition(0);
        Fragment restored = new BulletinFragment_();
        restored.setArguments(parcel.readBundle(BulletinInfo.class.getClassLoader()));
        parcel.recycle();
        shown.getSupportFragmentManager().beginTransaction().replace(R.id.container, restored).commitNow();
        BulletinInfo newest = bulletins.get(0);
        assertTrue(screenTexts(shown).containsAll(Arrays.asList(newest.getTitle(), newest.getPublished())));
        restored.getView().findViewById(R.id.button_read).performClick();
        waitUntil("bulletin read", new Callable<Boolean>() {
            public Boolean call() {
                return db.getUnreadBulletinCount() == 1;
            }
        });
        BulletinInfo row = db.getBulletinInfo(false).get(0);
        assertEquals(1, row.getRead());
        assertEquals(newest.getContent(), row.getContent());
        assertEquals(newest.getPublished(), row.getPublished());
        assertTrue(server.state().getJSONObject("announcement_reads").getJSONArray("101").toString().contains("3"));
    }

    /** An order's lines from the server read back whole; its total follows them (applyNum × price through Arith) and the pending cache. */
    @Test
    public void orderLinesReadBackAndTheirTotalFollowsThroughNewOrderIndex() throws Exception {
        MainActivity activity = loginAs("13800000001", "admin", "123456");
        SQLiteHelper_ db = SQLiteHelper_.getInstance_(activity);
        WebClientHelper_ web = WebClientHelper_.getInstance_(activity);
        CommonResult catalogue = web.create("material/get-material-list").doPost();
        db.syncCategories(catalogue.getData().optJSONArray("category"));
        db.syncMaterials(catalogue.getData().optJSONArray("material"));
        db.syncOrderDetails(web.create("order/get-order-details").put("order_code", "SO000102").doPost().getData());
        JSONArray sentLines = order(server.state(), "SO000102").getJSONArray("order_details");
        ArrayList<DailyOrderDetailInfo> lines = db.getOrderDetailsByOrderCode("SO000102", null);
        assertEquals(sentLines.length(), lines.size());
        for (int i = 0; i < lines.size(); i++) {
            JSONObject sent = sentLines.getJSONObject(i);
            DailyOrderDetailInfo l = lines.get(i);
            assertEquals(sent.getInt("material_id"), l.getMaterialID());
            assertEquals(sent.getString("material_code"), l.getMaterialCode());
            assertEquals(sent.getString("category_code"), l.getCategoryCode());
            assertEquals(sent.getString("unit"), l.getUnit());
            assertEquals(sent.getDouble("apply_num"), l.getApplyNum(), 0);
            assertEquals(sent.getDouble("price"), l.getPrice(), 0);
            assertEquals(sent.getDouble("org_price"), l.getOrg_price(), 0);
            assertEquals(102, l.getOrderID());
        }

        NewOrderIndex index = NewOrderIndex_.getInstance_(activity);
        // every line's material is in the catalogue; 2.5 × 5.2 + 3 × 28 + 10 × 2.5 = 122, the server's fee
        assertTrue(index.refreshIndex("SO000102").isEmpty());
        assertEquals(order(server.state(), "SO000102").getDouble("fee"), index.getTotal(), 1e-9);

        index.processNumChangeByMaterial(index.getAllMaterialIndexByCode().get("V003"), 3.3); // 13 -> 17.16
        index.processNumChangeByMaterial(index.getAllMaterialIndexByCode().get("V001"), 1.5); // new line 5.25
        index.processNumChangeByMaterial(index.getAllMaterialIndexByCode().get("S001"), 0);   // 25 removed
        assertEquals(106.41, index.getTotal(), 1e-9);

        db.setCachedOrderDetails(index.getOrderDetailMap().values());
        double cachedTotal = 0;
        for (DailyOrderDetailInfo l : db.getCachedOrderDetails()) {
            cachedTotal = Arith.add(cachedTotal, Arith.mul(l.getApplyNum(), l.getPrice()));
        }
        assertEquals(106.41, cachedTotal, 0);
        assertEquals(3, db.getCachedOrderDetails().size());
    }

    private static JSONObject order(JSONObject state, String code) throws Exception {
        JSONArray orders = state.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("order_code").equals(code)) return orders.getJSONObject(i);
        }
        throw new AssertionError(code);
    }
}
