/*
 * Builds MainActivity with Robolectric, polls until the start-up work settles, and then prints the
 * stub server's address, the class of the fragment in the container and the visible texts of the
 * screen.
 */
package cn.valrolor.shopkeeper;

import android.support.v4.app.Fragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valrolor.shopkeeper.fragment.MainLoadingFragment;

/** The README's start command: launches the app against stubs/server and prints what its screen shows. */
public class AppHost extends AppTestBase {

    @Test
    public void launch() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitUntil("start-up to finish", new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                // The loading fragment occupies the container during start-up, so the wait passes
                // only once another fragment has replaced it and its view exists.
                return f != null && !(f instanceof MainLoadingFragment) && f.getView() != null;
            }
        });
        System.out.println("Server: " + server.address());
        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        for (String text : screenTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
