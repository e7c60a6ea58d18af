/*
 * Robolectric tests of examining a delivered order. The order menu's new_order opens the list of
 * orders waiting for examination and view_order opens the history. A row opens
 * ExamineOrderActivity_, where quantities are typed on the app's number keyboard and a confirmed
 * submit goes to the stub server, whose state the tests then read. The helpers drive the main
 * looper with idleFor so that delayed posts and layout run, and read rows from laid-out children;
 * the tall screen qualifier keeps every line a child.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valrolor.shopkeeper.view.ExamineChildItem;

/** A tall screen, so the examine screen's list lays out all lines. */
@Config(qualifiers = "h1200dp")
public class ExamineTest extends AppTestBase {

    /** J34 then J35: examine EX000102 with two quantities typed on the keyboard, then find it read-only in the history. */
    @Test
    public void examineAnOrderThenFindItInTheHistory() throws Exception {
        // Logs in through the registration screens, then opens the order menu from the home menu.
        Activity menu = orderMenu(loginAs("13800000001", "admin", "123456"));
        menu.findViewById(R.id.new_order).performClick();
        // Keeps the controller so the same list screen can be recreated below.
        ActivityController<ExamineOrderListActivity_> shown = startedController(ExamineOrderListActivity_.class);
        waitForRows(shown.get(), 1);
        // the screen turns: the new one lists the orders and follows their changes
        final Activity list = shown.recreate().get();
        waitForRows(list, 1);
        assertTrue(screenTexts(list).containsAll(Arrays.asList("待验收订单", "EX000102")));

        // Index 0 is the only waiting order, EX000102.
        Activity examine = open(list, 0);
        // Each line is its own category here, so each group total equals that line's quantity.
        assertEquals(Arrays.asList("蔬菜 2.5|青椒 2.5 edit", "肉类 3.0|猪肉 3.0 edit", "调料 10.0|食盐 10.0 edit"), rows(examine));
        type(examine, 0, R.id.softkeybord_2, R.id.softkeyboard_ok);
        type(examine, 1, R.id.softkeybord_2, R.id.softkeybord_dot, R.id.softkeybord_5, R.id.softkeyboard_ok);
        assertEquals(Arrays.asList("蔬菜 2.0|青椒 2.0 edit", "肉类 2.5|猪肉 2.5 edit", "调料 10.0|食盐 10.0 edit"), rows(examine));

        submit(examine);
        waitUntil("examine screen closed", finishing(examine));
        assertEquals("验货已提交", ShadowToast.getTextOfLatestToast());
        // The first held order is now examined under the logged-in examiner, and the untouched
        // line is sent at its shown 10.0.
        JSONObject held = server.state().getJSONArray("examine_orders").getJSONObject(0);
        assertEquals(1, held.getInt("is_examined"));
        assertEquals("张店长", held.getString("examine_user_name"));
        JSONArray lines = held.getJSONArray("examine_details");
        assertEquals(2.0, lines.getJSONObject(0).getDouble("examine_num"), 0);
        assertEquals(2.5, lines.getJSONObject(1).getDouble("examine_num"), 0);
        assertEquals(10.0, lines.getJSONObject(2).getDouble("examine_num"), 0);

        // Back on the list it re-syncs: nothing is left to examine.
        shadowOf(list).receiveResult(examine.getIntent(), Activity.RESULT_OK, null);
        waitUntil("empty list", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(list).contains("暂无订单");
            }
        });
        ListView orders = (ListView) list.findViewById(R.id.listview);
        // Only header and footer views remain, which means no order rows are left.
        assertEquals(orders.getHeaderViewsCount() + orders.getFooterViewsCount(), orders.getCount());
        list.finish();

        menu.findViewById(R.id.view_order).performClick();
        // The history uses the same activity class. The earlier list start was already taken, so
        // this match is the new start.
        Activity history = startedActivity(ExamineOrderListActivity_.class);
        // The history holds the order just examined and the seeded EX000103, in that order.
        waitForRows(history, 2);
        assertTrue(screenTexts(history).containsAll(Arrays.asList("已验收订单", "EX000102", "EX000103")));
        examine = open(history, 0);
        // No line ends in edit, so the quantities are shown as text only.
        assertEquals(Arrays.asList("蔬菜 2.0|青椒 2.0", "肉类 2.5|猪肉 2.5", "调料 10.0|食盐 10.0"), rows(examine));
        assertTrue(screenTexts(examine).containsAll(Arrays.asList("状态：已验收", "验货人：张店长")));
        assertFalse(screenTexts(examine).contains("提交验货"));
        examine.finish();

        // The order examined before (seed) opens read-only too, with its examined quantities.
        examine = open(history, 1);
        // The seeded order has two lines in one group, so only the first row carries the title,
        // with a total of 10.0 = 8.0 + 2.0.
        assertEquals(Arrays.asList("蔬菜 10.0|土豆 8.0", "西红柿 2.0"), rows(examine));
        assertFalse(screenTexts(examine).contains("提交验货"));
    }

    /** can_change_examine_num false locks the quantities; an order examined meanwhile on another screen is refused (ERR181). */
    @Test
    public void quantitiesLockedBySettingAndExaminedOrderRefused() throws Exception {
        Activity menu = orderMenu(loginAs("13800000001", "admin", "123456"));
        menu.findViewById(R.id.new_order).performClick();
        Activity list = startedActivity(ExamineOrderListActivity_.class);
        waitForRows(list, 1);
        // The setting is changed after the list opens but before the examine screen does, and that
        // screen honours it.
        metaData().putBoolean("can_change_examine_num", false);
        Activity locked = open(list, 0);
        // Rows still end in edit: the field is shown but disabled, as the next lines check.
        assertEquals(Arrays.asList("蔬菜 2.5|青椒 2.5 edit", "肉类 3.0|猪肉 3.0 edit", "调料 10.0|食盐 10.0 edit"), rows(locked));
        View num = row(locked, 0).findViewById(R.id.edittext_num);
        assertFalse(num.isEnabled());
        touch(num);
        // A touch on the disabled field does not bring up the number keyboard.
        assertEquals(View.GONE, locked.findViewById(R.id.softkeyboard).getVisibility());

        metaData().putBoolean("can_change_examine_num", true);
        // A second examine screen for the same order, built from a copy of the first one's intent
        // without going back through the list.
        Activity other = Robolectric.buildActivity(ExamineOrderActivity_.class, new Intent(locked.getIntent())).setup().get();
        waitForRows(other, 3);
        type(other, 0, R.id.softkeybord_4, R.id.softkeyboard_ok);
        submit(other);
        waitUntil("other screen submitted", finishing(other));

        // This screen still shows the order as open, but the server already has it examined.
        submit(locked);
        waitUntil("refusal shown", new Callable<Boolean>() {
            public Boolean call() {
                return "验收单不存在或已验收".equals(dialogMessage());
            }
        });
        // The refusal leaves the screen open with the dialog.
        assertFalse(locked.isFinishing());
        assertEquals(4.0, server.state().getJSONArray("examine_orders").getJSONObject(0)
                .getJSONArray("examine_details").getJSONObject(0).getDouble("examine_num"), 0);
    }

    // ------------------------------------------------------------------------

    /** Clicks the row (below the pull-down header) of an examine list and returns the examine screen opened. */
    private static Activity open(Activity list, int index) {
        ListView listView = (ListView) list.findViewById(R.id.listview);
        // With one pull-down header, index 0 becomes position 1 and index 1 becomes position 2.
        int position = index + listView.getHeaderViewsCount();
        // getChildAt(position) matches the adapter position only while the list is scrolled to its
        // top.
        listView.performItemClick(listView.getChildAt(position), position, listView.getItemIdAtPosition(position));
        Activity examine = startedActivity(ExamineOrderActivity_.class);
        // The examine screen loads its lines after it starts, so the wait is for at least one.
        waitForRows(examine, 1);
        return examine;
    }

    private static void waitForRows(final Activity activity, final int count) {
        final ListView listView = (ListView) activity.findViewById(R.id.listview);
        waitUntil(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // idleFor moves the clock forward by 20 ms, so delayed posts such as layout passes
                // run, which an idle that runs only due tasks would leave queued.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                // Counts laid-out children without headers and footers. A list that is too short
                // lays out fewer of them, so the tall screen matters here.
                return listView.getChildCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() >= count;
            }
        });
    }

    private static ExamineChildItem row(Activity examine, int index) {
        // The child index is the line index, because every child of the examine list is a line
        // row, as rows() also assumes.
        return (ExamineChildItem) ((ListView) examine.findViewById(R.id.listview)).getChildAt(index);
    }

    /** Each examine line as "category total|name quantity", with " edit" while the quantity is an input field. */
    private static List<String> rows(Activity examine) {
        // Lets typed changes and relayouts run before the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ListView listView = (ListView) examine.findViewById(R.id.listview);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            String text = "";
            // Only the first line of a category shows the group title and total.
            if (row.findViewById(R.id.group_title_layout).getVisibility() == View.VISIBLE)
                text = text(row, R.id.group_title) + " " + text(row, R.id.group_title_amount) + "|";
            // Whether the input field is visible decides which quantity view is read and whether
            // edit is appended.
            boolean edit = row.findViewById(R.id.edittext_num).getVisibility() == View.VISIBLE;
            text += text(row, R.id.textview_name) + " " + text(row, edit ? R.id.edittext_num : R.id.textview_num_query_order);
            rows.add(edit ? text + " edit" : text);
        }
        return rows;
    }

    /** Touches a line's quantity (bringing up the number keyboard) and presses the keys. */
    private static void type(Activity examine, int index, int... keys) {
        touch(row(examine, index).findViewById(R.id.edittext_num));
        // Keys pressed while the keyboard is hidden would do nothing, so this fails early instead.
        assertEquals(View.VISIBLE, examine.findViewById(R.id.softkeyboard).getVisibility());
        // Keys go in the order given; softkeyboard_ok commits the typed number.
        for (int key : keys) examine.findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Presses submit and confirms. */
    private static void submit(Activity examine) {
        examine.findViewById(R.id.button_submit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button is safe only after checking that the latest dialog is the
        // app's submit confirmation.
        assertEquals(examine.getString(R.string.examine_order_submit_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or it has closed, so a waitUntil on it keeps
        // polling.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * The live metadata Bundle that AppTestBase also edits; changing it alters what the app reads
     * afterwards.
     */
    private static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
    }
}
