package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pridevel.communication.SOAPClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

/** The app's code through the stand-ins in stubs/ for the image cache and kSOAP2 (the pull-down list and the WeChat SDK are taken by PaymentTest). */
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
}
