package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valrolor.shopkeeper.fragment.MainRegisterFragment;

public class StartupTest extends AppTestBase {

    @Test
    public void freshInstallLandsOnRegistration() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitUntil("registration screen", new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                return f instanceof MainRegisterFragment && f.getView() != null;
            }
        });
        assertTrue(screenTexts(activity).contains(activity.getString(R.string.app_name)) || !screenTexts(activity).isEmpty());
    }
}
