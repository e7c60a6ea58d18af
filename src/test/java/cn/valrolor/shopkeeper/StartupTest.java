package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valrolor.shopkeeper.fragment.MainRegisterFragment;

public class StartupTest extends AppTestBase {

    @Test
    public void freshInstallLandsOnRegistration() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitForFragment(activity, MainRegisterFragment.class);
        assertTrue(screenTexts(activity).contains(activity.getString(R.string.register)));
    }

    @Test
    public void newUserBindsAndLogsIn() throws Exception {
        final MainActivity activity = loginAs("13800000001", "admin", "123456");
        waitUntil("home menu with the shop's name", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(activity).contains("人民路店");
            }
        });
    }
}
