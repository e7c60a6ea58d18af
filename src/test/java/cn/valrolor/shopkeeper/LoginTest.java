/*
 * Runs MainActivity's login lifecycle end to end against the test server. Each test logs in
 * through loginAs, acts on the live activity and its fragments, then checks the screen together
 * with what AppPref_, InterfacePref_ or the user table kept. A new app start is modelled by
 * building a fresh MainActivity_ after quit has finished the old one, so anything that crosses a
 * restart must live in preferences or the database. Dialog buttons are pressed through
 * Robolectric's dialog shadows, and the main looper is idled wherever a click's follow-up work
 * runs later.
 */
package cn.valrolor.shopkeeper;

import static cn.valrolor.shopkeeper.StartupTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.fragment.MainFragment;
import cn.valrolor.shopkeeper.fragment.MainLoadingFragment;
import cn.valrolor.shopkeeper.fragment.MainLoginFragment;
import cn.valrolor.shopkeeper.fragment.MainRegisterFragment;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;

/** Login, the home menu, quitting, session timeout and forced unbind (jobs J07-J09, J11-J13, J46). */
public class LoginTest extends AppTestBase {

    /** Quit from the back key; the next start shows the splash and goes to login, which checks the password. */
    @Test
    public void quitThenLoginAgain() throws Exception {
        quit(loginAs("13800000001", "admin", "123456"));
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The splash fragment must show its image before the login fragment replaces it, so it is
        // awaited first.
        Fragment loading = waitForFragment(activity, MainLoadingFragment.class);
        assertNotNull(((ImageView) loading.getView().findViewById(R.id.image)).getDrawable());
        Fragment login = waitForFragment(activity, MainLoginFragment.class);
        assertEquals("admin", field(login, R.id.edittext_username).getText().toString());
        // The user name carries over from the earlier login, but the password field is empty, so
        // the first click must fail.
        assertEquals("", field(login, R.id.edittext_password).getText().toString());
        login.getView().findViewById(R.id.button_login).performClick();
        waitForMessage(activity.getString(R.string.main_login_failed));
        // Each failure leaves an alert that must be closed before the next try. 12345 is wrong;
        // only 123456 with remember ticked gets through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(login, R.id.edittext_password).setText("12345");
        login.getView().findViewById(R.id.button_login).performClick();
        waitForMessage(activity.getString(R.string.main_login_failed));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(login, R.id.edittext_password).setText("123456");
        ((CheckBox) login.getView().findViewById(R.id.checkbox_remember_password)).setChecked(true);
        login.getView().findViewById(R.id.button_login).performClick();
        waitForFragment(activity, MainFragment.class);
        assertEquals("admin", new AppPref_(activity).loginUserName().get());
        quit(activity);
        // A fresh instance stands for the next app start. Because remember was ticked, the
        // password and checkbox come back from storage.
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        login = waitForFragment(activity, MainLoginFragment.class);
        assertEquals("123456", field(login, R.id.edittext_password).getText().toString());
        assertTrue(((CheckBox) login.getView().findViewById(R.id.checkbox_remember_password)).isChecked());
    }

    /** Stock shows its message; discover opens the server's page; back home the shop is read again. */
    @Test
    public void homeMenu() throws Exception {
        final MainActivity home = loginAs("13800000001", "admin", "123456");
        Fragment menu = waitForFragment(home, MainFragment.class);
        menu.getView().findViewById(R.id.menu_stock).performClick();
        assertEquals(home.getString(R.string.main_menu_to_be_complete), ShadowToast.getTextOfLatestToast());
        final InterfacePref_ prefs = new InterfacePref_(home);
        // An old name is stored first so that the later wait can tell the shop was fetched again
        // rather than kept.
        prefs.edit().shopName().put("旧店名").apply();
        menu.getView().findViewById(R.id.menu_discover).performClick();
        // Pausing stands in for leaving to the discover page, whose intent is checked against the
        // server address and "demo". Resuming brings home back, and that starts the re-read.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        StartupTest.assertDiscoverPage(shadowOf(home).getNextStartedActivity(), server.address(), "demo");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitUntil("shop read again", new Callable<Boolean>() {
            public Boolean call() {
                return prefs.shopName().get().equals("人民路店") && screenTexts(home).contains("人民路店");
            }
        });
    }

    /** A session older than login_session_timeout (seconds) is ended by the five-minute check: back to login. */
    @Test
    public void sessionTimeoutReturnsToLogin() throws Exception {
        final MainActivity home = loginAs("13800000001", "admin", "123456");
        AppPref_ prefs = new AppPref_(home);
        // loginTime is moved 1441 seconds into the past, which the test takes to be beyond the
        // configured timeout.
        prefs.edit().loginTime().put(System.currentTimeMillis() - 1441 * 1000L).apply();
        Thread check = null; // wake the check now instead of in five minutes
        // Searches every live thread's stack for the startCheckSessionTimeout frame. When several
        // threads match, the highest id is kept, because ids grow with creation and checks from
        // earlier activities may still be waiting.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : t.getValue())
                if (frame.getMethodName().equals("startCheckSessionTimeout") && (check == null || t.getKey().getId() > check.getId()))
                    check = t.getKey();
        assertNotNull("session check thread", check);
        check.interrupt();
        waitUntil("home closed", new Callable<Boolean>() {
            public Boolean call() {
                return home.isFinishing();
            }
        });
        // Ending the session resets loginTime to zero and starts a new MainActivity on the login
        // fragment.
        assertEquals(0L, prefs.loginTime().get().longValue());
        MainActivity activity = startedActivity(MainActivity_.class);
        waitForFragment(activity, MainLoginFragment.class);
    }

    /** The server answers ERR666 for a pin code it does not know: its message, then unbind and registration. */
    @Test
    public void unknownPinUnbindsAndRestarts() throws Exception {
        loginAs("13800000001", "admin", "123456");
        // A pin the server does not know, so the activity built next is answered with ERR666.
        new InterfacePref_(RuntimeEnvironment.getApplication()).edit().pinCode().put("0123456789abcdef").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitForMessage("门店不可用，请重新绑定设备");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", new InterfacePref_(activity).pinCode().get());
        // Unbinding leaves the pin as an empty string and no stored users, then restarts into
        // registration.
        assertEquals(0, SQLiteHelper_.getInstance_(activity).getUserCount());
        waitForFragment(startedActivity(MainActivity_.class), MainRegisterFragment.class);
    }

    /**
     * Finishes the activity the way a user does. Back shows a confirm dialog whose message is
     * checked, and its positive button ends the activity once the looper has run.
     */
    private static void quit(MainActivity activity) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.comfirm_back_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
