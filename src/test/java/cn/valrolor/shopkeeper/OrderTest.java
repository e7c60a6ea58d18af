/*
 * Drives the ordering screens end to end against the test server. Each test logs in, opens the
 * order menu and works OrderActivity's fragments by clicking real views, then checks what the
 * screens show and what the server's state holds afterwards. The first test places and views an
 * order, the second trips each order rule and keeps a draft, and the third changes an order until
 * the vendor confirms it. The private helpers below the divider wait for fragments, list rows and
 * dialogs to appear before acting, so a click never lands on a view that is not there yet.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.fragment.EditOrderFragment;
import cn.valrolor.shopkeeper.fragment.PendingSubmissionFragment;
import cn.valrolor.shopkeeper.view.WheelView;

public class OrderTest extends AppTestBase {

    @Test
    public void placeOrderFromTheMenuAndViewIt() throws Exception {
        // One shared menu activity serves the whole test; every later order screen is opened from
        // its buttons.
        OrderMenuActivity menu = orderMenu(loginAs("13800000001", "admin", "123456"));
        menu.findViewById(R.id.order_now).performClick();
        final OrderActivity order = startedActivity(OrderActivity_.class);
        final EditOrderFragment edit = waitForContainer(order, EditOrderFragment.class);
        final View page = waitForView(order, R.id.material_list);

        // 蔬菜: 土豆 1.5 typed on the soft keyboard, the screen drawn after each key
        View potato = row((ListView) page.findViewById(R.id.material_list), "土豆");
        // Touching the quantity field opens the edit fragment's soft keyboard, whose keys are
        // found on that fragment's view.
        touch(potato.findViewById(R.id.edittext_num));
        for (int key : new int[] {R.id.softkeybord_1, R.id.softkeybord_dot, R.id.softkeybord_5, R.id.softkeyboard_ok}) {
            idle();
            edit.getView().findViewById(key).performClick();
        }
        idle();
        // The row is looked up again rather than reusing potato, so the text read is the one the
        // list shows now.
        assertEquals("1.5", text(row((ListView) page.findViewById(R.id.material_list), "土豆"), R.id.edittext_num));
        // 肉类: 猪肉 three times "+"
        View pork = row(list(page, 1), "猪肉");
        for (int i = 0; i < 3; i++) pork.findViewById(R.id.add).performClick();
        memo(pork, "切块");
        // search: 牛肉 by pinyin
        edit.getView().findViewById(R.id.ic_search_image).performClick();
        ((EditText) edit.getView().findViewById(R.id.search_et_input)).setText("niurou");
        idle();
        row((ListView) edit.getView().findViewById(R.id.search_list), "牛肉").findViewById(R.id.add).performClick();
        order.onBackPressed();
        // Back is pressed while the search is open; the count then reads 3, one for each material
        // chosen.
        assertEquals("3", text(edit.getView(), R.id.num_view));

        final PendingSubmissionFragment preview = preview(order);
        // 土豆 1.5 gives 5.25. 猪肉 3 gives 84.00, shown with 75.60 (84.00 × 0.9) beside it. 牛肉 gives
        // 68.00. 5.25 + 75.60 + 68.00 = 148.85, the total.
        assertTrue(screenTexts(order).containsAll(Arrays.asList("¥5.25", "¥84.00", "¥75.60", "切块", "¥68.00", "本周特价：猪肉九折;", "¥148.85")));

        // a line memo set in the preview
        ViewGroup lines = (ViewGroup) preview.getView().findViewById(R.id.fullheight_listview);
        // Clicking the 牛肉 line opens its memo dialog, whose field has id text.
        for (int i = 0; i < lines.getChildCount(); i++)
            if ("牛肉".contentEquals(((TextView) lines.getChildAt(i).findViewById(R.id.item_name)).getText())) lines.getChildAt(i).performClick();
        AlertDialog lineMemo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) lineMemo.findViewById(R.id.text)).setText("要牛腩");
        lineMemo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // order memo and a photo picked from the files
        orderMemo(preview, "上午送货");
        // invoice type on the wheel: rolled two rows down and let go
        preview.getView().findViewById(R.id.Invoice).performClick();
        idle();
        WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_view_wv);
        // Scrolls by two item heights, then a touch releases the wheel. The test expects 普通发票,
        // which reaches the server as invoice_type 1.
        wheel.scrollTo(0, 2 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        touch(wheel);
        idle();
        assertEquals("普通发票", text(preview.getView(), R.id.invoice));
        // two photos picked, the second removed again
        GridView grid = (GridView) preview.getView().findViewById(R.id.gridview_images);
        pickImage(order, R.id.gridview_images);
        pickImage(order, R.id.gridview_images);
        // Up to three photos are allowed; the counter reads picked/limit.
        assertEquals("2/3", text(preview.getView(), R.id.text_image_count));
        idle();
        // Removing the second photo asks for confirmation, and the count falls back to 1/3.
        grid.getChildAt(1).findViewById(R.id.remove_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1/3", text(preview.getView(), R.id.text_image_count));
        // J30: the photo full screen
        grid.performItemClick(null, 0, 0);
        ViewImageActivity image = startedActivity(ViewImageActivity_.class);
        assertTrue(((ImageView) image.findViewById(R.id.imageview)).getDrawable() != null && !image.isFinishing());
        image.findViewById(R.id.back).performClick();
        assertTrue(image.isFinishing());

        preview.getView().findViewById(R.id.submit).performClick();
        waitUntil("submitted", () -> preview.getView().findViewById(R.id.submit_success_layout).isShown());
        assertEquals("下单成功！", text(preview.getView(), R.id.submit_prompt));
        // The server's copy keeps the lines in the order chosen: 土豆, 猪肉 with its memo, then 牛肉
        // with the memo from the preview.
        JSONObject held = todaysOrder();
        assertTrue(text(preview.getView(), R.id.submit_order_code).contains(held.getString("order_code")));
        assertEquals("上午送货", held.getString("memo"));
        assertEquals(148.85, held.getDouble("fee"), 0.001);
        assertEquals(1.5, held.getJSONArray("order_details").getJSONObject(0).getDouble("apply_num"), 0.001);
        assertEquals(3, held.getJSONArray("order_details").length());
        assertEquals("切块", held.getJSONArray("order_details").getJSONObject(1).getString("memo"));
        assertEquals("要牛腩", held.getJSONArray("order_details").getJSONObject(2).getString("memo"));
        assertEquals(1, held.getInt("invoice_type"));
        // The uploaded photo's file name is stored as order_img and must appear among the server's
        // files.
        assertTrue(server.state().getJSONArray("files").toString().contains(held.getString("order_img")));
        preview.getView().findViewById(R.id.submit_success).performClick();
        assertTrue(order.isFinishing());

        // J27: today's order with its category headers, lines and total
        menu.findViewById(R.id.order_now_view).performClick();
        final OrderDetailActivity detail = startedActivity(OrderDetailActivity_.class);
        idle();
        List<String> texts = screenTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(detail.getString(R.string.now_order_code, held.getString("order_code")),
                "¥148.85", "上午送货", "蔬菜", "土豆", "肉类", "猪肉", "切块", "牛肉", "¥75.60")));
        // 猪肉 and 牛肉 sit under one 肉类 header, so its first and last positions coincide.
        assertEquals(texts.indexOf("肉类"), texts.lastIndexOf("肉类"));
        // J30: its photo full screen
        waitUntil("photo", () -> ((ViewGroup) detail.findViewById(R.id.linearlayout_images)).getChildCount() == 1);
        ((ViewGroup) detail.findViewById(R.id.linearlayout_images)).getChildAt(0).performClick();
        ImageActivity photo = startedActivity(ImageActivity_.class);
        // The full-screen photo is loaded from a URL that ends in the upload path and the order's
        // order_img.
        assertTrue(photo.getIntent().getStringExtra("url").endsWith("/upload/images/ent01/demo/" + held.getString("order_img")));
        photo.findViewById(R.id.iv).performClick();
        assertTrue(photo.isFinishing());

        // J16: a second new order the same day is refused
        menu.findViewById(R.id.order_now).performClick();
        waitForMessage(menu.getString(R.string.order_menu_alert_already_has_today_order));
    }

    @Test
    public void rulesStopThePreviewAndADraftIsKept() throws Exception {
        // The German locale lasts only for the 西红柿 taps; it is set back to China before the next
        // material.
        Locale.setDefault(Locale.GERMANY); // a comma decimal separator while "+" and "-" are tapped
        OrderMenuActivity menu = orderMenu(loginAs("13800000001", "admin", "123456"));
        menu.findViewById(R.id.order_now).performClick();
        final OrderActivity order = startedActivity(OrderActivity_.class);
        EditOrderFragment edit = waitForContainer(order, EditOrderFragment.class);
        View page = waitForView(order, R.id.material_list);
        final View button = edit.getView().findViewById(R.id.fragment_pending_submission_selected_button2);

        // J22: the campaign bar lists today's campaigns
        waitUntil("campaigns", () -> screenTexts(order).contains("本周特价：猪肉九折;酱油买十送一;"));
        edit.getView().findViewById(R.id.rl_campaigns).performClick();
        CampaignActivity campaigns = startedActivity(CampaignActivity_.class);
        idle();
        assertTrue(screenTexts(campaigns).containsAll(Arrays.asList("本周特价：猪肉九折", "活动期间猪肉按供货价九折结算。", "酱油买十送一")));

        // J24: the minimum quantity, the type-1 and the type-2 rules, each with its message
        add(page, 0, "西红柿", 1);
        // One tap on 西红柿 stays below its minimum of 2.0. The toast names that minimum, and the
        // preview button is refused with the same text.
        assertEquals("西红柿的起订量为2.0", ShadowToast.getTextOfLatestToast());
        button.performClick();
        dismissMessage("西红柿的起订量为2.0");
        // One "-" takes 西红柿 off the order again before the other rules are tried.
        add(page, 0, "西红柿", -1);
        Locale.setDefault(Locale.CHINA);
        add(page, 1, "猪肉", 1);
        button.performClick();
        // Rule one lists 土豆, 西红柿 and 青椒 with 1.0. Adding 土豆 clears it, because the next click
        // stops only at rule two.
        dismissMessage(order.getString(R.string.daily_order_order_rule_one_dismatch, "土豆,\n西红柿,\n青椒", 1.0));
        add(page, 0, "土豆", 1);
        add(page, 3, "矿泉水", 2);
        add(page, 3, "可乐", 1);
        button.performClick();
        // Rule two names 矿泉水 and 可乐. A second 可乐 clears it, as the later preview is refused by the
        // server, not by a rule.
        dismissMessage(order.getString(R.string.daily_order_order_rule_two_dismatch, "矿泉水", "可乐"));
        add(page, 3, "可乐", 1);

        // J19: a favourite shows on the second page
        row(list(page, 0), "土豆").findViewById(R.id.checkbox).performClick();
        edit.getView().findViewById(R.id.pending_submission_text).performClick();
        idle();
        row((ListView) order.findViewById(R.id.collect_material_list), "土豆");
        edit.getView().findViewById(R.id.materials_search_text).performClick();
        idle();

        // J20: the detail of a material sets its quantity and memo
        row(list(page, 1), "鸡翅").findViewById(R.id.textview_name).performClick();
        MaterialDetailActivity detail = startedActivity(MaterialDetailActivity_.class);
        // The detail shows the name and the unit comment 暂停供应, which matches the later server
        // refusal of 鸡翅.
        assertTrue(screenTexts(detail).containsAll(Arrays.asList("鸡翅", detail.getString(R.string.new_order_material_detail_unit_comment, "暂停供应"))));
        // "." first: no quantity (and no memo) until a digit follows
        touch(detail.findViewById(R.id.material_detail_edit_text_num));
        detail.findViewById(R.id.softkeybord_dot).performClick();
        // After a lone "." there is no quantity yet, so the memo field stays disabled.
        assertFalse(detail.findViewById(R.id.material_detail_edit_text_memo).isEnabled());
        detail.findViewById(R.id.softkeybord_5).performClick();
        detail.findViewById(R.id.softkeyboard_ok).performClick();
        // "-" on half a unit stops at zero
        detail.findViewById(R.id.material_detail_btn_sub).performClick();
        // 0.5 minus one step reads 0.0 rather than going negative.
        assertEquals("0.0", text(detail.getWindow().getDecorView(), R.id.material_detail_edit_text_num));
        detail.findViewById(R.id.material_detail_btn_mini).performClick();
        ((EditText) detail.findViewById(R.id.material_detail_edit_text_memo)).setText("要鸡中翅");
        detail.findViewById(R.id.back).performClick();
        // Robolectric does not deliver a started activity's result by itself, so the cancelled
        // result is handed over here. The count of 5 shows the detail's changes were kept
        // regardless.
        shadowOf(order).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("5", text(edit.getView(), R.id.num_view));

        // J23: leaving a new order keeps it as a draft that the next new order restores
        order.onBackPressed();
        idle();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the keep-as-draft choice, identified by its label before it is
        // pressed.
        assertEquals(order.getString(R.string.new_order_do_temp_save), save.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        save.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(order.isFinishing());
        menu.findViewById(R.id.order_now).performClick();
        final OrderActivity again = startedActivity(OrderActivity_.class);
        final EditOrderFragment restored = waitForContainer(again, EditOrderFragment.class);
        // The new order screen restores the draft: the same count and, on the detail below, the
        // memo typed earlier.
        assertEquals("5", text(restored.getView(), R.id.num_view));
        row(list(waitForView(again, R.id.material_list), 1), "鸡翅").findViewById(R.id.textview_name).performClick();
        MaterialDetailActivity kept = startedActivity(MaterialDetailActivity_.class);
        assertEquals("要鸡中翅", ((EditText) kept.findViewById(R.id.material_detail_edit_text_memo)).getText().toString());
        kept.findViewById(R.id.back).performClick();

        // ERR126: the server refuses a material it no longer supplies
        final PendingSubmissionFragment preview = preview(again);
        // No client rule blocks this time, so the server judges the preview. Its refusal lists the
        // unsupplied 鸡翅 with its code.
        assertEquals("订单预览失败！", text(preview.getView(), R.id.submit_prompt));
        assertEquals("以下商品暂不能订货\n\n鸡翅  M003\n", text(preview.getView(), R.id.submit_order_code));
        preview.getView().findViewById(R.id.submit_success).performClick();
        // The button on the failed preview leads back to editing rather than closing the order.
        waitForContainer(again, EditOrderFragment.class);
        // the order pages went with the edit fragments they belonged to
        assertEquals(1, again.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void todaysOrderIsChangedUntilTheVendorConfirmsIt() throws Exception {
        OrderMenuActivity menu = orderMenu(loginAs("13800000001", "admin", "123456"));
        menu.findViewById(R.id.order_change_now).performClick();
        // With no order placed today, the change entry only shows a message.
        dismissMessage(menu.getString(R.string.order_menu_alert_no_today_order));

        // today's order: 土豆 1, 牛肉 2
        menu.findViewById(R.id.order_now).performClick();
        OrderActivity order = startedActivity(OrderActivity_.class);
        waitForContainer(order, EditOrderFragment.class);
        View page = waitForView(order, R.id.material_list);
        add(page, 0, "土豆", 1);
        add(page, 1, "牛肉", 2);
        PendingSubmissionFragment first = preview(order);
        orderMemo(first, "下午两点后");
        submit(order, first);
        String code = todaysOrder().getString("order_code");

        // J28 from the menu: the lines come back and the change reaches the server under the same code
        menu.findViewById(R.id.order_change_now).performClick();
        OrderActivity change = startedActivity(OrderActivity_.class);
        waitForContainer(change, EditOrderFragment.class);
        // The change screen shows its title and a count of 2 for the two restored lines.
        assertTrue(screenTexts(change).containsAll(Arrays.asList("修改订单", "2")));
        add(waitForView(change, R.id.material_list), 1, "猪肉", 1);
        PendingSubmissionFragment changePreview = preview(change);
        // the server's memo is shown and, left untouched, kept
        assertEquals("下午两点后", text(changePreview.getView(), R.id.memo));
        submit(change, changePreview);
        JSONObject changed = todaysOrder();
        assertEquals(code, changed.getString("order_code"));
        assertEquals("下午两点后", changed.getString("memo"));
        assertEquals(3, changed.getJSONArray("order_details").length());
        // 3.50 + 2 × 68.00 + 28.00 × 0.9 = 164.70; the new 猪肉 line takes the campaign price.
        assertEquals(164.7, changed.getDouble("fee"), 0.001);

        // J28 from today's order; the vendor confirms it meanwhile (ERR141), so the change closes
        menu.findViewById(R.id.order_now_view).performClick();
        OrderDetailActivity detail = startedActivity(OrderDetailActivity_.class);
        // Today's order is still unconfirmed, so the change button is enabled.
        assertTrue(detail.findViewById(R.id.order_change_button).isEnabled());
        detail.findViewById(R.id.order_change_button).performClick();
        OrderActivity late = startedActivity(OrderActivity_.class);
        waitForContainer(late, EditOrderFragment.class);
        // Confirming on the server after the change screen has opened makes the preview fail with
        // ERR141 and the text below.
        server.confirmAsVendor(code);
        PendingSubmissionFragment refused = preview(late);
        assertEquals(Arrays.asList("订单预览失败！", "订单已确认，不能修改"), Arrays.asList(
                text(refused.getView(), R.id.submit_prompt),
                text(refused.getView(), R.id.submit_order_code)));
        refused.getView().findViewById(R.id.submit_success).performClick();
        // Leaving this failed preview closes the whole change activity instead of returning to
        // editing.
        assertTrue(late.isFinishing());
        menu.findViewById(R.id.order_change_now).performClick();
        // Once the order is confirmed, the menu refuses any further change with a message.
        dismissMessage(menu.getString(R.string.alert_when_order_confirmed));
    }

    // ------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitForContainer(final OrderActivity activity, final Class<T> type) {
        // Waits until the container holds a fragment of the type with its view created. The cast
        // below holds because isInstance was checked.
        waitUntil(type.getSimpleName(), () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return type.isInstance(f) && f.getView() != null;
        });
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View waitForView(final Activity activity, final int id) {
        // Returns the window's root view, not the found view, so later lookups by id search the
        // whole screen and find the material list for whichever category is shown.
        waitUntil("view " + id, () -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id).getRootView();
    }

    /** The list row that shows the material's name. */
    private static View row(final ListView list, final String name) {
        // A ListView only has child views for rows on screen, so setSelection first scrolls each
        // matching item into view and idle lays the rows out. The visible children are then
        // searched by their name text. The wait repeats until a row is found, and the last match
        // wins.
        final View[] found = new View[1];
        waitUntil("row " + name, () -> {
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                if (item instanceof MaterialInfo && name.equals(((MaterialInfo) item).getMaterialName())) list.setSelection(p);
            }
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.textview_name);
                if (tv != null && name.contentEquals(tv.getText())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static ListView list(View page, int category) {
        ListView categories = (ListView) page.findViewById(R.id.material_category_list);
        // Clicking a category by index swaps the material list, which is then fetched by id from
        // the page. In these tests 0 holds 蔬菜, 1 holds 肉类 and 3 holds 矿泉水 and 可乐.
        categories.performItemClick(null, category, category);
        return (ListView) page.findViewById(R.id.material_list);
    }

    /** Taps "+" (or "-") on a material's row in a category as often as asked. */
    private static void add(View page, int category, String name, int times) {
        View row = row(list(page, category), name);
        // A negative count taps "-" that many times; zero taps nothing.
        for (int i = 0; i < Math.abs(times); i++) row.findViewById(times > 0 ? R.id.add : R.id.less).performClick();
    }

    private static void dismissMessage(String message) {
        // Waits for the message, closes it with its positive button and idles so the work
        // triggered by closing runs before the next step.
        waitForMessage(message);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void memo(View row, String text) {
        // The row's memo button opens a dialog whose field has id text.
        row.findViewById(R.id.memo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Confirms the order memo in the preview's memo dialog. */
    private static void orderMemo(PendingSubmissionFragment preview, String text) {
        preview.getView().findViewById(R.id.memo_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The memo field is found by walking the dialog's view tree and taking the first EditText.
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the preview and waits for the server's prices. */
    private static PendingSubmissionFragment preview(OrderActivity order) {
        waitForContainer(order, EditOrderFragment.class).getView().findViewById(R.id.fragment_pending_submission_selected_button2).performClick();
        final PendingSubmissionFragment preview = waitForContainer(order, PendingSubmissionFragment.class);
        // The wait ends when prices appear in tv_down or, for a refused preview, when the result
        // layout shows its failure prompt instead.
        waitUntil("server prices", () -> text(preview.getView().findViewById(R.id.amount_view_layout), R.id.tv_down).length() > 0
                || preview.getView().findViewById(R.id.submit_success_layout).isShown());
        return preview;
    }

    private static void submit(OrderActivity order, final PendingSubmissionFragment preview) {
        preview.getView().findViewById(R.id.submit).performClick();
        // The result layout appears once the server accepts the order. Pressing its button must
        // finish the order screen.
        waitUntil("submitted", () -> preview.getView().findViewById(R.id.submit_success_layout).isShown());
        assertEquals("下单成功！", text(preview.getView(), R.id.submit_prompt));
        preview.getView().findViewById(R.id.submit_success).performClick();
        assertTrue(order.isFinishing());
    }

    private JSONObject todaysOrder() throws Exception {
        JSONArray orders = server.state().getJSONArray("orders");
        // Takes the last order in the server's state as today's, and asserts status 1 every time
        // it is read.
        JSONObject last = orders.getJSONObject(orders.length() - 1);
        assertEquals(1, last.getInt("status"));
        return last;
    }

    private static EditText editText(View view) {
        // Depth-first search that returns the first EditText found, or null when the tree has
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
