package cn.valrolor.shopkeeper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.fragment.MainFragment;
import cn.valrolor.shopkeeper.fragment.MainLoginFragment;
import cn.valrolor.shopkeeper.fragment.MainRegisterFragment;
import cn.valrolor.shopkeeper.fragment.MainShopInfoFragment;
import cn.valrolor.shopkeeper.modules.WXPayClientHelper_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.DeviceInformation_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;
import server.VendorServer;

/** Starts stubs/server on loopback and points the app's settings at it; waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected VendorServer server;

    @Before
    public void startServer() {
        // The framework's clock (DateUtils.isToday) starts near 1970 under Robolectric; the app stamps with the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = VendorServer.start();
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData;
        meta.putString("base_server_url", server.address());
        meta.putString("wxpay_api_url", "http://" + server.address() + "/wxpay/");
        meta.putString("defaul_server_url", server.address());
        // The application stored the default server before this server started, as it does on a fresh install.
        new InterfacePref_(RuntimeEnvironment.getApplication()).edit().serverUrl().put(server.address()).apply();
    }

    /** The app's singleton beans outlive a test's application: the next test's application makes its own. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        for (Class<?> type : new Class<?>[] { WebClientHelper_.class, SQLiteHelper_.class, DeviceInformation_.class,
                NewOrderIndex_.class, WXPayClientHelper_.class }) {
            Field instance = type.getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Launches the app and goes through its own screens as a new user does: binds the device to the demo account
     * with the validation code the server issued for the mobile, confirms the shop and logs in. Returns the main
     * activity showing the home menu.
     */
    protected MainActivity loginAs(String mobile, String user, String password) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Fragment register = waitForFragment(activity, MainRegisterFragment.class);
        ((EditText) register.getView().findViewById(R.id.edittext_acount_id)).setText("demo");
        ((EditText) register.getView().findViewById(R.id.edittext_tel)).setText(mobile);
        register.getView().findViewById(R.id.button_get_validation_code).performClick();
        final String key = mobile + "@";
        waitUntil("validation code", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return validationCode(key) != null;
            }
        });
        String code = validationCode(key);
        ((EditText) register.getView().findViewById(R.id.edittext_activation_code)).setText(code);
        register.getView().findViewById(R.id.button_ok).performClick();
        final Fragment info = waitForFragment(activity, MainShopInfoFragment.class);
        waitUntil("shop details", new Callable<Boolean>() {
            public Boolean call() {
                return ((EditText) info.getView().findViewById(R.id.edittext_name)).getText().length() > 0;
            }
        });
        info.getView().findViewById(R.id.button_ok).performClick();
        Fragment login = waitForFragment(activity, MainLoginFragment.class);
        waitUntil("shop users synced", new Callable<Boolean>() {
            public Boolean call() {
                return SQLiteHelper_.getInstance_(activity).getUserCount() > 0;
            }
        });
        ((EditText) login.getView().findViewById(R.id.edittext_username)).setText(user);
        ((EditText) login.getView().findViewById(R.id.edittext_password)).setText(password);
        login.getView().findViewById(R.id.button_login).performClick();
        waitForFragment(activity, MainFragment.class);
        return activity;
    }

    private String validationCode(String keyPrefix) throws Exception {
        JSONObject codes = server.state().getJSONObject("validation_codes");
        for (Iterator<String> keys = codes.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (k.startsWith(keyPrefix)) return codes.getString(k);
        }
        return null;
    }

    /** Waits until the main activity's container shows a fragment of that class with its view. */
    protected static Fragment waitForFragment(final MainActivity activity, final Class<? extends Fragment> type) {
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                return type.isInstance(f) && f.getView() != null;
            }
        });
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the order menu from the home menu. */
    protected static OrderMenuActivity orderMenu(MainActivity main) {
        waitForFragment(main, MainFragment.class).getView().findViewById(R.id.menu_order).performClick();
        return startedActivity(OrderMenuActivity_.class);
    }

    /** Waits for the app to start an activity of that class (passing over others it started before) and builds it. */
    protected static <T extends Activity> T startedActivity(final Class<T> type) {
        return startedController(type).get();
    }

    /** As startedActivity, keeping the activity's controller, which can turn the screen (recreate). */
    protected static <T extends Activity> ActivityController<T> startedController(final Class<T> type) {
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " started", new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                    if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
                return found[0] != null;
            }
        });
        return Robolectric.buildActivity(type, found[0]).setup();
    }

    /** Leaves the app through its own back dialog and starts it again, up to the login screen. */
    protected static MainActivity restart(MainActivity main) {
        main.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity again = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitForFragment(again, MainLoginFragment.class);
        waitUntil("users synced", () -> !again.isProcessing());
        return again;
    }

    /** Passes over the activities the app has started so far. */
    protected static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Runs the main looper until the condition holds (background threads post to it), failing after 20 s. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Lets the main looper run what is due within half a second (layout passes after data changes). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for the latest dialog to show that message. */
    protected static void waitForMessage(final String message) {
        waitUntil("dialog " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView tv = d == null ? null : (TextView) d.findViewById(android.R.id.message);
            return d != null && d.isShowing() && tv != null && message.contentEquals(tv.getText());
        });
    }

    /** Taps the add slot of the image grid, chooses the files and hands back a small picture as a file manager would. */
    protected static void pickImage(Activity activity, int gridId) throws Exception {
        File image = new File(activity.getCacheDir(), "photo" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        AdapterView<?> grid = activity.findViewById(gridId);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        IntentForResult chooser;
        do {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()));
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Taps a view with a touch down and up (as fields that react to touches need). */
    protected static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The text of the text view with that id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views of an activity, in layout order. */
    protected static List<String> screenTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint() == null ? "" : tv.getHint());
            if (text.length() > 0) texts.add(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
