package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.pridevel.communication.SOAPClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;

import cn.valrolor.shopkeeper.util.WebClientHelper_;
import cn.valrolor.shopkeeper.wxapi.WXPayEntryActivity;

/** The app's code through the stand-ins in stubs/ for the image cache, the pull-down list, kSOAP2 and the WeChat SDK. */
public class StandInTest extends AppTestBase {

    /** ViewImageActivity shows an image from the server, loaded by ImageCache and scaled by the app's CompressListener. */
    @Test
    public void viewImageShowsAnImageFromAnHttpUrl() {
        String url = "http://" + server.address() + "/upload/images/ent01/demo/loading.png";
        final ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity_.class,
                ViewImageActivity_.intent(RuntimeEnvironment.getApplication()).extraImageUrl(url).get()).setup().get();
        final ImageView view = (ImageView) activity.findViewById(R.id.imageview);
        waitUntil("image shown", new Callable<Boolean>() {
            public Boolean call() {
                return view.getDrawable() instanceof BitmapDrawable;
            }
        });
        // 320 × 480 is not below the 320-pixel-wide screen, so it is decoded at half size
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(160, shown.getWidth());
        assertEquals(240, shown.getHeight());
        assertFalse(activity.isFinishing());
    }

    /** A pull on the question list refreshes through its drop-down listener; the footer loads the next page. */
    @Test
    public void questionListRefreshesOnPullAndLoadsMoreAtTheBottom() throws Exception {
        MainActivity main = loginAs("13800000001", "admin", "123456");
        for (int i = 1; i <= 30; i++) {
            WebClientHelper_.getInstance_(main).create("qacenter/new-question").put("title", "问题" + i).put("text", "内容" + i).doPost();
        }
        QuestionsAndNotificationsActivity activity = Robolectric.buildActivity(QuestionsAndNotificationsActivity_.class,
                QuestionsAndNotificationsActivity_.intent(main).get()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.drop_down_list);
        waitForRows(list, 30);

        // the footer (shown from 30 rows) asks for the questions before the last one: the 3 older ones
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(1, adapter.getFootersCount());
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        waitForRows(list, 33);

        // a pull down from the top and let go: the list is refreshed to the newest page, and the header says when
        assertFalse(joined(screenTexts(activity)).contains(activity.getString(R.string.update_at)));
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        assertTrue(joined(screenTexts(activity)).contains(activity.getString(R.string.update_at)));
        waitForRows(list, 30);
    }

    /** SOAPClient.doSOAP returns what a SOAP 1.1 service on this machine computes from the parameters, or throws its fault. */
    @Test
    public void soapCallReturnsTheServiceResult() throws Exception {
        HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        soap.createContext("/calc", new HttpHandler() {
            // Add(a, b) in namespace http://calc.example/ answers their sum, anything else a fault
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                int status = 200;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                    if (!"\"http://calc.example/Add\"".equals(exchange.getRequestHeaders().getFirst("SOAPAction"))
                            || request.getElementsByTagNameNS("http://calc.example/", "Add").getLength() != 1) throw new Exception();
                    body = "<AddResponse xmlns=\"http://calc.example/\"><AddResult>" + (number(request, "a") + number(request, "b"))
                            + "</AddResult></AddResponse>";
                } catch (Exception e) {
                    status = 500;
                    body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>bad input</faultstring></s:Fault>";
                }
                byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
                        + "</s:Body></s:Envelope>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }

            private int number(Document request, String name) {
                return Integer.parseInt(request.getElementsByTagNameNS("http://calc.example/", name).item(0).getTextContent());
            }
        });
        soap.start();
        try {
            String url = "http://127.0.0.1:" + soap.getAddress().getPort() + "/calc";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("a", "17");
            params.put("b", "25");
            assertEquals("42", SOAPClient.doSOAP(url, "http://calc.example/", "Add", params));
            params.put("b", "x");
            try {
                SOAPClient.doSOAP(url, "http://calc.example/", "Add", params);
                fail("a SOAP fault must throw");
            } catch (Exception e) {
                assertTrue(e.getMessage(), e.getMessage().contains("bad input"));
            }
        } finally {
            soap.stop(0);
        }
    }

    /** A WeChat pay request comes back to the app's WXPayEntryActivity as an unpaid pay answer (type 5). */
    @Test
    public void payRequestComesBackUnpaidToTheEntryActivity() {
        Application app = RuntimeEnvironment.getApplication();
        PayReq req = new PayReq();
        req.appId = "wx00000000demo";
        req.prepayId = "wx-prepay-1";
        assertTrue(WXAPIFactory.createWXAPI(app, req.appId).sendReq(req));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // onResp took the pay answer: it asks the pay screen to query the result and waits; nothing says paid
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("cn.valrolor.shopkeeper.getresultfromserver", broadcasts.get(broadcasts.size() - 1).getAction());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(entry.getString(R.string.query_pay_status), shadowOf(progress).getMessage().toString());
        assertEquals(View.GONE, entry.findViewById(R.id.submit_success_layout).getVisibility());
    }

    private static void waitForRows(final ListView list, final int rows) {
        waitUntil(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() instanceof HeaderViewListAdapter
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows;
            }
        });
    }

    private static String joined(List<String> texts) {
        return String.join("\n", texts);
    }
}
