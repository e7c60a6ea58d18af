/*
 * Both tests log in as admin and read bulletins in the popup BulletinActivity. They then check the
 * server's record of reads under key 101 and the read and unread labels on the list screen. The
 * first test also checks that nothing pops up after a later login; the second opens single
 * bulletins from the list. The helpers find the fragment in the container and wait on the texts it
 * shows.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;

import cn.valrolor.shopkeeper.fragment.BulletinFragment;
import cn.valrolor.shopkeeper.fragment.BulletinListFragment;
import cn.valrolor.shopkeeper.fragment.MainFragment;
import cn.valrolor.shopkeeper.fragment.MainLoginFragment;

/** Bulletins: the unread ones one at a time after login, and the list of all of them. */
public class BulletinTest extends AppTestBase {

    /**
     * The popup shows only NEWEST and then SECOND. The read array already holds 1 before any tap,
     * so reading appends 3 for NEWEST and then 2 for SECOND.
     */
    private static final String NEWEST = "订货时间调整", SECOND = "新品上架：可乐", OLDEST = "春节放假通知";

    @Test
    public void unreadBulletinsAreReadOneAtATimeAfterLogin() throws Exception {
        MainActivity main = loginAs("13800000001", "admin", "123456");
        BulletinActivity popup = startedActivity(BulletinActivity_.class);
        showing(popup, NEWEST).getView().findViewById(R.id.button_read).performClick();
        showing(popup, SECOND).getView().findViewById(R.id.button_read).performClick();
        // The popup finishes by itself once its last unread bulletin is read.
        waitUntil("last bulletin read", popup::isFinishing);
        assertEquals("[1,3,2]", server.state().getJSONObject("announcement_reads").getJSONArray("101").toString());

        Activity list = openList(main);
        // All three rows carry the read label and none carries the unread one.
        assertEquals(3, Collections.frequency(screenTexts(list), list.getString(R.string.bulletin_already_read)));
        assertEquals(0, Collections.frequency(screenTexts(list), list.getString(R.string.bulletin_not_read)));

        // Clears the queue of earlier activity starts, so the check after the second login sees
        // only starts made since then.
        drainStarted();
        MainActivity again = restart(main);
        Fragment login = waitForFragment(again, MainLoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.edittext_password)).setText("123456");
        login.getView().findViewById(R.id.button_login).performClick();
        waitForFragment(again, MainFragment.class);
        // Null means the second login started no activity at all, because every bulletin is
        // already read.
        assertNull("no bulletin screen after the next login", shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void listKeepsReadAndUnreadApartAndOpensOne() throws Exception {
        MainActivity main = loginAs("13800000001", "admin", "123456");
        BulletinActivity popup = startedActivity(BulletinActivity_.class);
        showing(popup, NEWEST).getView().findViewById(R.id.button_read).performClick();
        showing(popup, SECOND);
        // Back on SECOND closes the popup without marking it, so the reads stay at [1,3].
        popup.onBackPressed();
        assertTrue("back skips the last one and closes", popup.isFinishing());
        assertEquals("[1,3]", server.state().getJSONObject("announcement_reads").getJSONArray("101").toString());

        BulletinActivity list = openList(main);
        // Two rows are read and one, SECOND, is unread.
        assertEquals(2, Collections.frequency(screenTexts(list), list.getString(R.string.bulletin_already_read)));
        assertEquals(1, Collections.frequency(screenTexts(list), list.getString(R.string.bulletin_not_read)));

        // The list puts the newest first and has no header, so position 1 is SECOND and position 2
        // is OLDEST.
        Fragment unread = clickRow(list, 1, SECOND);
        assertEquals(View.VISIBLE, unread.getView().findViewById(R.id.button_read).getVisibility());
        unread.getView().findViewById(R.id.button_read).performClick();
        // Reading from the list returns to the list fragment instead of closing the activity.
        waitUntil("back at the list", () -> current(list) instanceof BulletinListFragment);
        assertEquals("[1,3,2]", server.state().getJSONObject("announcement_reads").getJSONArray("101").toString());
        waitUntil("all shown read", () -> !screenTexts(list).contains(list.getString(R.string.bulletin_not_read)));

        Fragment read = clickRow(list, 2, OLDEST);
        // A bulletin that is already read keeps its read button's space but hides it.
        assertEquals(View.INVISIBLE, read.getView().findViewById(R.id.button_read).getVisibility());
        read.getView().findViewById(R.id.button_back).performClick();
        waitUntil("back at the list", () -> current(list) instanceof BulletinListFragment);
    }

    /**
     * Both the popup and the list are BulletinActivity_, so leftover starts are cleared first;
     * otherwise startedActivity could match an earlier start.
     */
    private BulletinActivity openList(MainActivity main) {
        drainStarted();
        main.findViewById(R.id.menu_bulletin).performClick();
        BulletinActivity list = startedActivity(BulletinActivity_.class);
        // The OLDEST title appearing shows that the rows are loaded, not just the fragment.
        waitUntil("bulletin list", () -> current(list) instanceof BulletinListFragment
                && screenTexts(list).contains(OLDEST));
        return list;
    }

    private Fragment clickRow(BulletinActivity list, int position, String title) {
        ListView rows = (ListView) current(list).getView().findViewById(R.id.listview);
        // getChildAt(position) equals the adapter row only while the list sits at its top, as it
        // does here with three rows.
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        return showing(list, title);
    }

    /** Waits until the activity shows the bulletin with that title. */
    private static Fragment showing(BulletinActivity activity, String title) {
        // Fragment swaps and text loading both happen after the click, so the test waits on the
        // fragment type and the title together.
        waitUntil(title, () -> current(activity) instanceof BulletinFragment && screenTexts(activity).contains(title));
        return current(activity);
    }

    private static Fragment current(BulletinActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
