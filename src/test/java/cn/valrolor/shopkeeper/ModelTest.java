/*
 * Checks the money arithmetic behind the order screens without touching them. After a real login,
 * the catalogue and one order's details are fetched from the test server and written into
 * SQLiteHelper_. NewOrderIndex is built from them, and its total is compared first with the
 * server's fee, then with hand-worked totals after quantity changes. The changed lines are finally
 * stored as the pending cache and summed again, to show the cache keeps the same amount.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.pridevel.util.Arith;

import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

/** The running order total that the order screens rest on. */
public class ModelTest extends AppTestBase {

    /** An order's total follows its lines (applyNum × price through Arith) in NewOrderIndex and the pending cache. */
    @Test
    public void orderTotalFollowsItsLinesThroughNewOrderIndex() throws Exception {
        MainActivity activity = loginAs("13800000001", "admin", "123456");
        SQLiteHelper_ db = SQLiteHelper_.getInstance_(activity);
        WebClientHelper_ web = WebClientHelper_.getInstance_(activity);
        // The catalogue is synced before the order's details so that refreshIndex has materials to
        // match the lines against.
        CommonResult catalogue = web.create("material/get-material-list").doPost();
        db.syncCategories(catalogue.getData().optJSONArray("category"));
        db.syncMaterials(catalogue.getData().optJSONArray("material"));
        db.syncOrderDetails(web.create("order/get-order-details").put("order_code", "SO000102").doPost().getData());

        NewOrderIndex index = NewOrderIndex_.getInstance_(activity);
        // every line's material is in the catalogue; 2.5 × 5.2 + 3 × 28 + 10 × 2.5 = 122, the server's fee
        assertTrue(index.refreshIndex("SO000102").isEmpty());
        assertEquals(order(server.state(), "SO000102").getDouble("fee"), index.getTotal(), 1e-9);

        index.processNumChangeByMaterial(index.getAllMaterialIndexByCode().get("V003"), 3.3); // 13 -> 17.16
        index.processNumChangeByMaterial(index.getAllMaterialIndexByCode().get("V001"), 1.5); // new line 5.25
        index.processNumChangeByMaterial(index.getAllMaterialIndexByCode().get("S001"), 0);   // 25 removed
        // 17.16 + 84 + 5.25 = 106.41; the S001 line set to zero no longer counts.
        assertEquals(106.41, index.getTotal(), 1e-9);

        db.setCachedOrderDetails(index.getOrderDetailMap().values());
        // Summing with Arith.add and Arith.mul, as the index does, lets the comparison below use a
        // delta of zero.
        double cachedTotal = 0;
        for (DailyOrderDetailInfo l : db.getCachedOrderDetails()) {
            cachedTotal = Arith.add(cachedTotal, Arith.mul(l.getApplyNum(), l.getPrice()));
        }
        assertEquals(106.41, cachedTotal, 0);
        // Three lines are left: V003, the untouched 3 × 28 line and the new V001. S001 at zero is
        // not cached.
        assertEquals(3, db.getCachedOrderDetails().size());
    }

    /**
     * Finds an order by code in the server's state; a missing code fails the test with the code as
     * its message.
     */
    private static JSONObject order(JSONObject state, String code) throws Exception {
        JSONArray orders = state.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("order_code").equals(code)) return orders.getJSONObject(i);
        }
        throw new AssertionError(code);
    }
}
