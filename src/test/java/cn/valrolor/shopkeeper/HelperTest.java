package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.MetaDataUtils;

/** The helpers in util, modules and com.pridevel on plain input that no screen shows. */
public class HelperTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The help subfolder and the defaults of an application or an activity that declares no meta-data. */
    @Test
    public void manifestSettings() {
        assertEquals("/help/", FileDirUtils.getRemoteHelpDir(app));
        info().metaData.putString("remote_help_sub_dir", "shop7");
        assertEquals("/help/shop7/", FileDirUtils.getRemoteHelpDir(app));

        Activity activity = Robolectric.buildActivity(MainActivity_.class).get();
        assertEquals("none", MetaDataUtils.getMetaDataString(activity, "title", "none"));
        info().metaData = null;
        assertEquals(7, MetaDataUtils.getAppMetaDataInt(app, "login_session_timeout", 7));
    }

    private ApplicationInfo info() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }
}
