/*
 * Walks the first-run flow from the registration screen against the test server: account and
 * mobile, validation code, choosing among shops, shop details and login. It then checks what the
 * server recorded in its JSON state and what the app kept in its prefs and its SQLite helper. Each
 * test builds MainActivity afresh with Robolectric and waits for each fragment in turn before
 * using it. showSalesTel and assertDiscoverPage are package-level so that SettingsTest can reuse
 * them for the contact-sales link.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.fragment.MainFragment;
import cn.valrolor.shopkeeper.fragment.MainLoginFragment;
import cn.valrolor.shopkeeper.fragment.MainRegisterFragment;
import cn.valrolor.shopkeeper.fragment.MainShopInfoFragment;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;

/** Start-up, device binding, shop details, app settings and the discover page (jobs J01-J06, J13). */
public class StartupTest extends AppTestBase {

    @Test
    public void freshInstallLandsOnRegistration() {
        // setup drives the activity through create, start and resume before it is used.
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Fragment register = waitForFragment(activity, MainRegisterFragment.class);
        assertTrue(screenTexts(activity).contains(activity.getString(R.string.register)));
        // Without the show_sales_tel flag, the contact-sales link is hidden.
        assertEquals(View.GONE, register.getView().findViewById(R.id.textview_contact_sales).getVisibility());
    }

    /** One shop for the mobile: the code binds the device; the pin the server issued is what later calls carry. */
    @Test
    public void newUserBindsAndLogsIn() throws Exception {
        final MainActivity activity = loginAs("13800000001", "admin", "123456");
        waitUntil("home menu with the shop's name", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(activity).contains("人民路店");
            }
        });
        String pin = new InterfacePref_(activity).pinCode().get();
        // The server keys devices by the pin it issued, which the app keeps in InterfacePref_;
        // that device must point to shop 101 and be bound.
        JSONObject device = server.state().getJSONObject("devices").getJSONObject(pin);
        assertEquals("101", device.getString("shop_id"));
        assertEquals(1, device.getInt("bound"));
        // settings and branding loaded before login: the logo shows on the home menu
        assertEquals(1, new SettingPref_(activity).orderMethod().get().intValue());
        Fragment home = waitForFragment(activity, MainFragment.class);
        assertNotNull(((ImageView) home.getView().findViewById(R.id.title_image)).getDrawable());
    }

    /** A mobile of two shops gets the list to choose from; the chosen shop is bound, shown and logged in to. */
    @Test
    public void severalShopsToChooseFrom() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Fragment register = waitForFragment(activity, MainRegisterFragment.class);
        field(register, R.id.edittext_acount_id).setText("demo");
        field(register, R.id.edittext_tel).setText("13800000002");
        // This mobile belongs to two shops, so asking for a code shows a list dialog to choose
        // from.
        register.getView().findViewById(R.id.button_get_validation_code).performClick();
        waitUntil("shop list", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.getListView() != null;
            }
        });
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("人民路店", list.getItems()[0].toString());
        assertEquals("解放路店", list.getItems()[1].toString());
        // Item 1 is the second shop; the server files its code under mobile@shop id, here
        // 13800000002@102.
        list.clickOnItem(1);
        waitForMessage(activity.getString(R.string.main_got_validation_code));
        String code = server.state().getJSONObject("validation_codes").getString("13800000002@102");
        field(register, R.id.edittext_activation_code).setText(code);
        register.getView().findViewById(R.id.button_ok).performClick();
        final Fragment info = waitForFragment(activity, MainShopInfoFragment.class);
        waitUntil("shop details", new Callable<Boolean>() {
            public Boolean call() {
                return field(info, R.id.edittext_name).getText().toString().equals("解放路店");
            }
        });
        assertEquals("解放路12号", field(info, R.id.edittext_address).getText().toString());
        assertEquals("13800000002", field(info, R.id.edittext_tel).getText().toString());
        info.getView().findViewById(R.id.button_ok).performClick();
        Fragment login = waitForFragment(activity, MainLoginFragment.class);
        // The local user table must be filled before login, because the login is checked against
        // the users synced for the chosen shop.
        waitUntil("shop users synced", new Callable<Boolean>() {
            public Boolean call() {
                return SQLiteHelper_.getInstance_(activity).getUserCount() > 0;
            }
        });
        // this shop's own setting came with the app settings
        assertEquals(2, new SettingPref_(activity).orderMethod().get().intValue());
        field(login, R.id.edittext_username).setText("admin");
        // In the server data, this shop's admin has password 654321.
        field(login, R.id.edittext_password).setText("654321");
        login.getView().findViewById(R.id.button_login).performClick();
        waitForFragment(activity, MainFragment.class);
        waitUntil("home menu of the chosen shop", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(activity).contains("解放路店");
            }
        });
    }

    /** The code's own checks: mobile pattern, empty mobile, empty account; the server refuses a wrong code. */
    @Test
    public void registrationChecks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Fragment register = waitForFragment(activity, MainRegisterFragment.class);
        EditText account = field(register, R.id.edittext_acount_id), tel = field(register, R.id.edittext_tel);
        View getCode = register.getView().findViewById(R.id.button_get_validation_code);
        View ok = register.getView().findViewById(R.id.button_ok);
        account.setText("demo");
        field(register, R.id.edittext_activation_code).setText("000000");
        // OK is pressed with an account and a code but no mobile, so the empty-mobile error must
        // appear on the mobile field.
        ok.performClick();
        assertEquals(activity.getString(R.string.main_register_tel_empty), String.valueOf(tel.getError()));
        // With ten digits the get-code button stays disabled; eleven digits enable it.
        tel.setText("1380000000");
        assertFalse(getCode.isEnabled());
        tel.setText("13800000001");
        assertTrue(getCode.isEnabled());
        // the refused entry above does not leave the button dead
        getCode.performClick();
        waitForMessage(activity.getString(R.string.main_got_validation_code));
        // The issued code is stored under mobile@shop id, here 13800000001@101.
        assertTrue(server.state().getJSONObject("validation_codes").has("13800000001@101"));
        ok.performClick();
        // The typed code 000000 is not the issued one, so the server's refusal message is shown.
        waitForMessage("验证码错误");
        account.setText("");
        // An empty account is caught when a code is requested, and the error is set on the account
        // field.
        getCode.performClick();
        assertEquals(activity.getString(R.string.main_register_account_id_empty), String.valueOf(account.getError()));
    }

    /** The server still has this device bound: the account look-up offers the shop and goes straight to login. */
    @Test
    public void alreadyRegisteredDevice() throws Exception {
        MainActivity first = loginAs("13800000001", "admin", "123456");
        String pin = new InterfacePref_(first).pinCode().get();
        ((MainApplication) RuntimeEnvironment.getApplication()).unBindShop(); // the app's data is gone, the binding is not
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Fragment register = waitForFragment(activity, MainRegisterFragment.class);
        // Focus moves from the account field to the mobile field; no button is clicked before the
        // bound shop is offered.
        field(register, R.id.edittext_acount_id).requestFocus();
        field(register, R.id.edittext_acount_id).setText("demo");
        field(register, R.id.edittext_tel).requestFocus();
        waitForMessage(activity.getString(R.string.main_getting_history_device, "人民路店"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFragment(activity, MainLoginFragment.class);
        // The pin the server issued before is used again, not a new one.
        assertEquals(pin, new InterfacePref_(activity).pinCode().get());
    }

    /** The contact-sales link (meta show_sales_tel) opens the default server's discover page before any account is known. */
    @Test
    public void contactSalesOpensDiscoverPage() throws Exception {
        showSalesTel();
        final MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Fragment register = waitForFragment(activity, MainRegisterFragment.class);
        View link = register.getView().findViewById(R.id.textview_contact_sales);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertDiscoverPage(shadowOf(activity).getNextStartedActivity(), server.address(), "");
    }

    static void showSalesTel() {
        // Sets the flag in the package info that Robolectric's package manager holds; it has to be
        // set before the activity is built for the link to show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putBoolean("show_sales_tel", true);
    }

    /** Starts the discover screen from its intent and checks that it loads the server's discover page. */
    static void assertDiscoverPage(Intent intent, String address, String account) throws Exception {
        // The intent must target the generated DiscoverActivity_ class.
        assertEquals(DiscoverActivity_.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent, so any extras it carries reach the screen.
        DiscoverActivity activity = Robolectric.buildActivity(DiscoverActivity_.class, intent).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://" + address + "/help/get-help-html?account_id=" + account + "&page_name=discover", url);
        // The URL is then fetched from the test server itself, and the page must be the discover
        // page.
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes the scanner return the whole stream as one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains("<title>发现</title>"));
    }

    static EditText field(Fragment fragment, int id) {
        return (EditText) fragment.getView().findViewById(id);
    }
}
