package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.pridevel.communication.WebClient;
import com.pridevel.util.FillString;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.valrolor.shopkeeper.modules.WXPayClientHelper_;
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

    /** fillw repeats the text to exactly the width asked. */
    @Test
    public void fillwGivesTheWidthAsked() {
        assertEquals("-=-=-", FillString.fillw("-=", 5));
        assertEquals("", FillString.fillw("-=", 0));
    }

    /** A request with a stored pin code leaves the pin out of the log. */
    @Test
    public void requestsLogNoPinCode() throws Exception {
        new InterfacePref_(app).edit().pinCode().put("pin4711").apply();
        ShadowLog.clear();
        WebClientHelper_.getInstance_(app).create("material/get-material-list").doPost();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("pin4711"));
    }

    /** A WeChat pay parameter with an ampersand and angle brackets reaches the pay API as the same text. */
    @Test
    public void wechatPayParametersKeepTheirText() throws Exception {
        String[] got = new String[1];
        HttpServer api = capture(got, "<xml><return_code>SUCCESS</return_code></xml>", true);
        try {
            info().metaData.putString("wxpay_api_url", "http://127.0.0.1:" + api.getAddress().getPort() + "/");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("body", "Fish & chips <large>");
            assertEquals("SUCCESS", WXPayClientHelper_.getInstance_(app).create().doPost("pay/unifiedorder", params).get("return_code"));
            assertEquals("Fish & chips <large>", got[0]);
        } finally {
            api.stop(0);
        }
    }

    /** An image posted by doPostImage goes as a binary body, not as JSON text. */
    @Test
    public void postedImageIsLabelledBinary() throws Exception {
        File image = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        out.close();
        String[] got = new String[1];
        HttpServer api = capture(got, "ok", false);
        try {
            assertEquals("ok", new WebClient(5000).doPostImage("http://127.0.0.1:" + api.getAddress().getPort() + "/up", image.getPath()));
            assertEquals("application/octet-stream", got[0]);
        } finally {
            api.stop(0);
        }
    }

    private ApplicationInfo info() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    }

    /** A server on loopback that keeps the request's body element (or its Content-Type) in got and answers reply. */
    private static HttpServer capture(final String[] got, String reply, final boolean body) throws Exception {
        final byte[] bytes = reply.getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                got[0] = !body ? exchange.getRequestHeaders().getFirst("Content-Type") : DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagName("body").item(0).getTextContent();
            } catch (Exception e) {
                got[0] = e.toString();
            }
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
