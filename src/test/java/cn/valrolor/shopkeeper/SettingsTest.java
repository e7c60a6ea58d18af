/*
 * Drives the settings screen end to end against the test server, whose JSON state the assertions
 * read back. Each test logs in with loginAs, opens settings from the home menu and clicks through
 * one setting, then checks the screen (toasts, dialogs, field errors, loaded WebView URLs) and
 * also server.state() or the app's own stores. Every helper follows the same order: click a view
 * first, then look up the activity or dialog that click produced. alertAfter records the dialog
 * already on screen before clicking, so that dialog is not taken for the answer.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.fragment.MainFragment;
import cn.valrolor.shopkeeper.fragment.MainLoginFragment;
import cn.valrolor.shopkeeper.fragment.MainRegisterFragment;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

/** Settings: address, help pages, password, cache, about and version, log out and unbind. */
public class SettingsTest extends AppTestBase {

    @Test
    public void changeAddress() throws Exception {
        Activity settings = settings(loginAs("13800000001", "admin", "123456"));
        settings.findViewById(R.id.change_address).performClick();
        // startedActivity runs right after the click, so it returns the activity that click
        // launched; the new address is typed into that activity, not into settings.
        Activity change = startedActivity(ChangeAddressActivity_.class);
        type(change, R.id.edittext_new_address, "中山路1号");
        type(change, R.id.edittext_new_charge, "王经理");
        type(change, R.id.edittext_new_tel, "13900000009");
        change.findViewById(R.id.button_status_ok).performClick();
        // The activity must be finishing and the latest toast must be the success string; the
        // server state is read only after this wait, when the request has come back.
        waitUntil("address changed", () -> change.isFinishing()
                && change.getString(R.string.change_address_success).equals(ShadowToast.getTextOfLatestToast()));
        // The new person in charge and phone number are stored under the shop's user object, while
        // the address is on the shop itself.
        JSONObject shop = server.state().getJSONArray("shops").getJSONObject(0);
        assertEquals("中山路1号", shop.getString("address"));
        assertEquals("王经理", shop.getJSONObject("user").getString("name"));
        assertEquals("13900000009", shop.getJSONObject("user").getString("tel"));
    }

    @Test
    public void helpPagesFromTheServerAndOffline() throws Exception {
        Activity settings = settings(loginAs("13800000001", "admin", "123456"));
        settings.findViewById(R.id.order_rules).performClick();
        Activity rules = startedActivity(HelpActivity_.class);
        assertTrue(screenTexts(rules).contains("订货规则"));
        // The expected URL is built from server.address(), account demo and page name order_rule,
        // so it follows wherever the test server listens.
        assertEquals("http://" + server.address() + "/help/get-help-html?account_id=demo&page_name=order_rule",
                shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
        HelpPref_ help = new HelpPref_(rules);
        // The page text is also kept in HelpPref_; the test waits for it to be stored before
        // stopping the server below.
        waitUntil("order rules kept", () -> help.orderRule().get().contains("每日订货一次"));

        // With the server stopped, the contact page is expected through loadDataWithBaseURL, that
        // is from HTML kept in the app rather than from a URL load.
        server.stop();
        settings.findViewById(R.id.contact).performClick();
        Activity contact = startedActivity(HelpActivity_.class);
        WebView page = contact.findViewById(R.id.webview);
        waitUntil("contact page from the cache", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("客服电话：400-000-0000"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() throws Exception {
        MainActivity main = restart(loginAs("13800000001", "admin", "123456"));
        // After restart, the fragment in the container is the login form; remember-password is
        // ticked here so that the stored password can be checked once it has been changed.
        Fragment remembering = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ((CheckBox) remembering.getView().findViewById(R.id.checkbox_remember_password)).setChecked(true);
        type(remembering, R.id.edittext_password, "123456");
        remembering.getView().findViewById(R.id.button_login).performClick();
        waitForFragment(main, MainFragment.class);
        Activity change = changePassword(settings(main), "123456", "654321", "654321");
        // alertAfter skips the progress dialog shown while the request runs and returns the result
        // dialog.
        AlertDialog done = alertAfter("password changed", change.findViewById(R.id.button_status_ok));
        assertEquals(change.getString(R.string.change_password_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("closed", change::isFinishing);
        // The new password must reach both the server's first user and the local database;
        // checkLogin gives a positive value when the name and password match there.
        assertEquals("654321", server.state().getJSONArray("users").getJSONObject(0).getString("password"));
        assertTrue(SQLiteHelper_.getInstance_(main).checkLogin("admin", "654321") > 0);

        MainActivity again = restart(main);
        Fragment login = waitForFragment(again, MainLoginFragment.class);
        // The remembered password must be replaced by the new one, not left as 123456.
        assertEquals("remembered password follows", "654321",
                ((EditText) login.getView().findViewById(R.id.edittext_password)).getText().toString());
        // The old password must now be refused with main_login_failed; the new one then reaches
        // the home menu.
        type(login, R.id.edittext_password, "123456");
        AlertDialog refused = alertAfter("login refused", login.getView().findViewById(R.id.button_login));
        assertEquals(again.getString(R.string.main_login_failed), shadowOf(refused).getMessage().toString());
        type(login, R.id.edittext_password, "654321");
        login.getView().findViewById(R.id.button_login).performClick();
        waitForFragment(again, MainFragment.class);
    }

    @Test
    public void changePasswordRefusesMismatchAndWrongOld() throws Exception {
        Activity settings = settings(loginAs("13800000001", "admin", "123456"));
        // The new and repeated passwords differ (654321 against 654312), so the error is set on
        // the repeat field; it is checked right after the click, without waiting.
        Activity change = changePassword(settings, "123456", "654321", "654312");
        change.findViewById(R.id.button_status_ok).performClick();
        assertEquals(change.getString(R.string.change_password_error_not_same),
                String.valueOf(((EditText) change.findViewById(R.id.edittext_repeat_password)).getError()));

        // Now the new and repeated passwords match but the old one, 111111, is wrong; the refusal
        // arrives as a dialog holding the server's message, and the server keeps 123456.
        type(change, R.id.edittext_old_password, "111111");
        type(change, R.id.edittext_repeat_password, "654321");
        AlertDialog refused = alertAfter("wrong old password", change.findViewById(R.id.button_status_ok));
        assertEquals("原密码不正确", shadowOf(refused).getMessage().toString());
        assertEquals("123456", server.state().getJSONArray("users").getJSONObject(0).getString("password"));
    }

    @Test
    public void clearCacheAndAboutWithTheVersion() throws Exception {
        Activity settings = settings(loginAs("13800000001", "admin", "123456"));
        TextView about = settings.findViewById(R.id.about_us);
        // The expected label carries the app's version name and version code inside the brackets.
        assertEquals("关于我们（版本 7.0.170612，327）", about.getText().toString());
        about.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.setting_about_us_tel), ((TextView) dialog.findViewById(R.id.text_tel)).getText().toString());

        // The photo file sits in the app's order folder on external storage; clearing the cache
        // must delete the file but keep its folder.
        File photo = new File(Environment.getExternalStorageDirectory() + "/.ShopKeeper/order/1.jpg");
        // mkdirs returns false when the folder already exists, so this assertion needs a fresh
        // folder for the test.
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        AlertDialog cleared = alertAfter("cache cleared", settings.findViewById(R.id.clear_cache));
        assertEquals(settings.getString(R.string.setting_cleared_cache), shadowOf(cleared).getMessage().toString());
        assertFalse(photo.exists());
        assertTrue(photo.getParentFile().isDirectory());
    }

    /** After the unbind no server is stored: contact sales takes the discover page from the default server. */
    @Test
    public void unbindLandsOnRegistration() throws Exception {
        Activity settings = settings(loginAs("13800000001", "admin", "123456"));
        // The pin is read before logout so that the device can be looked up in the server state
        // afterwards.
        String pin = new InterfacePref_(settings).pinCode().get();
        // Turns the contact-sales link on so that it shows on the registration screen where logout
        // lands.
        StartupTest.showSalesTel();
        MainActivity main = logout(settings);
        // bound 0 shows that logout unbound this device on the server.
        assertEquals(0, server.state().getJSONObject("devices").getJSONObject(pin).getInt("bound"));
        main.findViewById(R.id.textview_contact_sales).performClick();
        StartupTest.assertDiscoverPage(shadowOf(main).getNextStartedActivity(), server.address(), "");
    }

    @Test
    public void unbindWhenTheServerHasUnboundAlready() throws Exception {
        Activity settings = settings(loginAs("13800000001", "admin", "123456"));
        // The device is unbound on the server first, through the app's own web client; logout must
        // still reach the registration screen when its own unbind finds the device already
        // unbound.
        assertEquals("OK", WebClientHelper_.getInstance_(settings).create("shop/unbind-device").doPost().getStatus());
        logout(settings);
    }

    /** Confirms the logout dialog and waits for the app to start again on the registration screen. */
    private MainActivity logout(Activity settings) {
        settings.findViewById(R.id.logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until settings closes and an activity start is queued on the application; peek
        // leaves that start queued, so startedActivity can take it next.
        waitUntil("app restarted", () -> settings.isFinishing()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = startedActivity(MainActivity_.class);
        waitForFragment(main, MainRegisterFragment.class);
        return main;
    }

    /**
     * Fills the form but does not press OK; each caller decides how to submit and what it expects
     * back.
     */
    private Activity changePassword(Activity settings, String old, String password, String repeat) {
        settings.findViewById(R.id.change_password).performClick();
        Activity change = startedActivity(ChangePasswordActivity_.class);
        type(change, R.id.edittext_old_password, old);
        type(change, R.id.edittext_new_password, password);
        type(change, R.id.edittext_repeat_password, repeat);
        return change;
    }

    private static Activity settings(MainActivity main) {
        // Queued starts are drained before the menu click, so startedActivity below looks only at
        // starts made after it.
        drainStarted();
        main.findViewById(R.id.menu_setting).performClick();
        return startedActivity(SettingActivity_.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /** Clicks the view and waits for a new message dialog (not a progress one) to show. */
    private static AlertDialog alertAfter(String what, View button) {
        // The dialog showing before the click is remembered; the answer has to be a different
        // object.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        // ProgressDialog extends AlertDialog, so without this check the progress dialog shown
        // during a request would match; the result dialog must also be showing.
        waitUntil(what, () -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
