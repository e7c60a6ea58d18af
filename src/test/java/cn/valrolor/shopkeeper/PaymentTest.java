/*
 * Drives the shop app's order history, bill, web cashier and WeChat pay screens end to end under
 * Robolectric, and checks what each screen shows against the state the test server reports through
 * server.state(). Each test logs in the same shop account and reaches its screen by clicking
 * through the main screen's order menu, then takes the activity each click started. The private
 * helpers carry that flow: openHistory and historyList open the history and wait for its 30-row
 * first page, row finds an order's row and scrolls it into view, and order reads an order's server
 * record so amounts and lines can be compared with the screen.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.util.WebClientHelper_;
import cn.valrolor.shopkeeper.wxapi.WXPayEntryActivity;

/** Order history, an order's bill, the web cashier and WeChat pay, through the app's screens. */
public class PaymentTest extends AppTestBase {

    /** J29: the history lists the server's first page, refreshes on a pull, loads more and opens an order. */
    @Test
    public void historyRefreshesLoadsMoreAndOpensAnOrder() throws Exception {
        MainActivity main = loginAs("13800000001", "admin", "123456");
        ActivityController<OrderListActivity_> turned = openHistory(main);
        // rows counts only adapter items, leaving out header and footer views, so a first page of
        // 30 orders reads as exactly 30.
        waitUntil("first page", () -> rows(turned.get().findViewById(R.id.listview)) == 30);
        // the screen turns: the new one lists the orders again
        OrderListActivity history = turned.recreate().get();
        // After recreate the old list view belongs to the destroyed activity, so the list is
        // looked up again in the new one.
        final ListView list = history.findViewById(R.id.listview);
        waitUntil("first page", () -> rows(list) == 30);
        // Items are read from position 1, the same indexing the row helper's loop uses.
        assertEquals("SO000101", ((DailyOrderInfo) list.getItemAtPosition(1)).getOrderCode());

        // Placing today's order on the server first means the pull-refresh below must bring back
        // one more row, 31, with the new order at the top.
        String code = submitTodayOrder(history);
        idle();
        long t = SystemClock.uptimeMillis();
        // The pull is played as raw touch events on the list: a down at y=20, eleven moves in
        // 40-pixel steps from y=40 to y=440, and an up at y=440, each timed after the down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 40; y <= 440; y += 40) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 440, 0));
        waitUntil("refreshed with today's order", () -> rows(list) == 31);
        assertEquals(code, ((DailyOrderInfo) list.getItemAtPosition(1)).getOrderCode());

        // Selecting the second-to-last position scrolls the list to its end, so the last visible
        // child is the load-more item.
        list.setSelection(list.getCount() - 2);
        idle();
        TextView more = (TextView) list.getChildAt(list.getChildCount() - 1);
        assertEquals("加载更多", more.getText().toString());
        more.performClick();
        // The next page takes the count from 31 to 35.
        waitUntil("next page", () -> rows(list) == 35);
        // Both sets are sorted and free of duplicates, so the comparison ignores order and
        // requires the list to show exactly the server's orders with shop_id 101.
        Set<String> listed = new TreeSet<String>(), held = new TreeSet<String>();
        for (int i = 1; i <= rows(list); i++) listed.add(((DailyOrderInfo) list.getItemAtPosition(i)).getOrderCode());
        JSONArray orders = server.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++)
            if ("101".equals(orders.getJSONObject(i).getString("shop_id"))) held.add(orders.getJSONObject(i).getString("order_code"));
        assertEquals(held, listed);

        // performItemClick needs the adapter position of the row's view, which is taken from the
        // view that row scrolled on screen.
        View row = row(list, "SO000101");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Activity detail = startedActivity(OrderDetailActivity_.class);
        String shown = screenTexts(detail).toString();
        assertTrue(shown, shown.contains("SO000101") && shown.contains("西红柿"));
    }

    /** J31: a history row's details open the bill with the server's lines, total, to-pay and payment records. */
    @Test
    public void billShowsLinesTotalToPayAndRecords() throws Exception {
        ListView list = historyList(loginAs("13800000001", "admin", "123456"));
        // The row's rl_pay part opens the bill, not the order detail.
        row(list, "SO000103").findViewById(R.id.rl_pay).performClick();
        final Activity bill = startedActivity(BillDetailActivity_.class);
        final TextView total = bill.findViewById(R.id.tv_total);
        // The bill fills in after its data arrives, so the test waits for a non-empty total before
        // reading any field.
        waitUntil("bill", () -> total.getText().length() > 0);
        JSONObject order = order("SO000103");
        // money formats the server fee with at most two fraction digits and no trailing zeros,
        // e.g. 12.50 becomes 12.5, which is how the bill is expected to write its total.
        String fee = money(order.getDouble("fee"));
        assertEquals("账单号：BLSO000103", ((TextView) bill.findViewById(R.id.tv_bill)).getText().toString());
        assertEquals("账单金额：¥" + fee, total.getText().toString());
        // A to-pay of zero agrees with the balance payment of the full fee checked at the end.
        assertEquals("待付金额：¥0", ((TextView) bill.findViewById(R.id.tv_topay)).getText().toString());
        // Pending work is run so the bill's lines and records are on screen before their texts are
        // gathered.
        idle();
        String texts = screenTexts(bill).toString();
        JSONArray lines = order.getJSONArray("order_details");
        for (int i = 0; i < lines.length(); i++)
            assertTrue(texts, texts.contains(lines.getJSONObject(i).getString("material_name")));
        // The record amount is compared as the raw double, e.g. 12.5, not in the money format used
        // for the total.
        assertTrue(texts, texts.contains("支付方式：余额支付") && texts.contains("支付金额：¥" + order.getDouble("fee")));
    }

    /** J32: the web cashier's pay-result link gives app_pay_id; the server answers unpaid; retry reopens the cashier. */
    @Test
    public void webCashierShowsUnpaidOutcomeWithRetry() throws Exception {
        ListView list = historyList(loginAs("13800000001", "admin", "123456"));
        row(list, "SO000101").findViewById(R.id.pay_button).performClick();
        PayOrderActivity pay = startedActivity(PayOrderActivity_.class);
        WebView web = pay.findViewById(R.id.webview);
        // The cashier page is fetched straight from the URL the WebView last loaded, as a browser
        // would get it, to find its pay-result link.
        String page = shadowOf(web).getLastLoadedUrl();
        // The pattern captures the first href value containing pay-result; if the page has none,
        // find fails the test.
        Matcher link = Pattern.compile("href=\"([^\"]*pay-result[^\"]*)\"").matcher(fetch(page));
        assertTrue(link.find());
        // The link may be relative, so it is resolved against the page's URL.
        String result = new URL(new URL(page), link.group(1)).toString();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Handing the link to the WebView's client stands in for the user following it; the client
        // must take it over by returning true.
        assertTrue(client.shouldOverrideUrlLoading(web, result));

        Activity outcome = startedActivity(PaySuccessActivity_.class);
        assertTrue(screenTexts(outcome).contains("支付失败"));
        assertTrue(screenTexts(outcome).contains("失败信息:订单未支付"));
        // The payment id is the text after the 11-character prefix app_pay_id=, up to the end of
        // the link.
        String payId = result.substring(result.indexOf("app_pay_id=") + 11);
        assertEquals("SO000101", server.state().getJSONObject("payments").getJSONObject(payId).getString("order_code"));
        assertEquals(View.VISIBLE, outcome.findViewById(R.id.btnReTry).getVisibility());
        outcome.findViewById(R.id.btnReTry).performClick();
        // Retry closes the outcome screen and starts a new cashier for the same order.
        assertTrue(outcome.isFinishing());
        PayOrderActivity again = startedActivity(PayOrderActivity_.class);
        assertEquals("SO000101", again.OrderCode);

        // the result query reaches no server: the cashier says so
        server.stop();
        // With the server stopped, the same pay-result link reaches nothing, and the new cashier
        // must show the internet_error message.
        WebView retried = again.findViewById(R.id.webview);
        shadowOf(retried).getWebViewClient().shouldOverrideUrlLoading(retried, result);
        waitForMessage(again.getString(R.string.internet_error));
    }

    /** J33: today's order paid by WeChat reaches the pay entry's unpaid outcome, with retry. */
    @Test
    public void wechatPayOfTodaysOrderShowsUnpaidOutcomeWithRetry() throws Exception {
        MainActivity main = loginAs("13800000001", "admin", "123456");
        // Today's order is submitted through the app's web client before the pay screen opens, so
        // the screen has an order to show.
        String code = submitTodayOrder(main);
        orderMenu(main).findViewById(R.id.wxzf).performClick();
        AliPayActivity pay = startedActivity(AliPayActivity_.class);
        final View button = pay.findViewById(R.id.button_pay);
        // The test waits for the pay button to become enabled before it reads the screen's order
        // code and amount.
        waitUntil("today's order", button::isEnabled);
        double fee = order(code).getDouble("fee");
        assertTrue(screenTexts(pay).contains("今日订单号：" + code));
        // The amount is expected with exactly two decimals, e.g. a fee of 12.5 as ¥12.50, unlike
        // the bill's money format.
        assertTrue(screenTexts(pay).contains(String.format("应付金额：¥%.2f", fee)));
        button.performClick();

        final WXPayEntryActivity entry = startedActivity(WXPayEntryActivity.class);
        final TextView prompt = entry.findViewById(R.id.submit_prompt);
        waitUntil("pay outcome", () -> prompt.getText().length() > 0);
        assertEquals("支付失败", prompt.getText().toString());
        assertEquals("订单未支付", ((TextView) entry.findViewById(R.id.tv_line2)).getText().toString());
        // The server's WeChat trade is looked up by the order code.
        JSONObject trade = server.state().getJSONObject("wxpay_trades").getJSONObject(code);
        assertEquals("NOTPAY", trade.getString("trade_state"));
        // total_fee is in cents: a fee of 12.5 must be stored as 1250, and rounding keeps a
        // product such as 12.34*100 = 1233.999... from reading 1233.
        assertEquals(String.valueOf(Math.round(fee * 100)), trade.getString("total_fee"));
        View retry = entry.findViewById(R.id.btnReTry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Retry from the pay entry opens the web cashier for the same order code.
        assertEquals(code, startedActivity(PayOrderActivity_.class).OrderCode);
    }

    /** J33: with no order today the WeChat pay screen says so and closes. */
    @Test
    public void wechatPayWithoutTodaysOrderSaysSo() throws Exception {
        orderMenu(loginAs("13800000001", "admin", "123456")).findViewById(R.id.wxzf).performClick();
        final AliPayActivity pay = startedActivity(AliPayActivity_.class);
        // The dialog is waited for, not read at once, and it must be the latest alert and carry
        // the no-order message.
        waitUntil("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "今天还没有订单".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Confirming the dialog must close the pay screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("closed", pay::isFinishing);
    }

    // ------------------------------------------------------------------------

    private ActivityController<OrderListActivity_> openHistory(MainActivity main) {
        // The started activity's controller is returned so that callers can recreate the screen.
        orderMenu(main).findViewById(R.id.history_order).performClick();
        return startedController(OrderListActivity_.class);
    }

    /**
     * Opens the history and returns its list once the 30-order first page is shown and pending
     * work has run.
     */
    private ListView historyList(MainActivity main) {
        final ListView list = openHistory(main).get().findViewById(R.id.listview);
        waitUntil("history", () -> rows(list) == 30);
        idle();
        return list;
    }

    /**
     * The adapter's count minus header and footer views, or 0 while the list has no adapter, so
     * wait conditions read false during loading.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the order with that code, scrolled into view. */
    private static View row(ListView list, String code) {
        // Every matching position is selected, so with duplicate codes the last one wins;
        // selecting scrolls that row on screen.
        for (int i = 1; i <= rows(list); i++)
            if (code.equals(((DailyOrderInfo) list.getItemAtPosition(i)).getOrderCode())) list.setSelection(i);
        // Layout has to run after setSelection before the visible children match the new scroll
        // position.
        idle();
        // Only on-screen children are searched, matched by their code text; children without that
        // view, such as headers, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.code);
            if (t != null && code.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + code);
    }

    /** Arrange: the shop's order for today, placed as the order screens submit it. */
    private static String submitTodayOrder(Context context) throws Exception {
        // Posts to order/submit-order with one line, four of material 1001, and returns the
        // order_code from the response data.
        return WebClientHelper_.getInstance_(context).create("order/submit-order")
                .put("order_detail", new JSONArray().put(new JSONObject().put("material_id", 1001).put("apply_num", 4)))
                .doPost().getData().getString("order_code");
    }

    /**
     * Linear search of the server's orders by order_code; a code that is not there fails the test.
     */
    private JSONObject order(String code) throws Exception {
        JSONArray orders = server.state().getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++)
            if (code.equals(orders.getJSONObject(i).getString("order_code"))) return orders.getJSONObject(i);
        throw new AssertionError("no order " + code);
    }

    /**
     * The default locale's format also groups thousands, e.g. 1234.5 becomes 1,234.5 in an English
     * locale.
     */
    private static String money(double v) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(v);
    }

    /** The page as a browser gets it. */
    private static String fetch(String url) throws Exception {
        // Reads the whole body in 4 KB chunks and decodes it as UTF-8.
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
