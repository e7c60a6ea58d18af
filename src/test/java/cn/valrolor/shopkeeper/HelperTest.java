package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.MetaDataUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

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

    /** A request with a stored pin code leaves the pin out of the log. */
    @Test
    public void requestsLogNoPinCode() throws Exception {
        new InterfacePref_(app).edit().pinCode().put("pin4711").apply();
        ShadowLog.clear();
        WebClientHelper_.getInstance_(app).create("material/get-material-list").doPost();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("pin4711"));
    }

    private ApplicationInfo info() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }
}
