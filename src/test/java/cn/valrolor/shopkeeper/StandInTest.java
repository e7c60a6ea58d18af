/*
 * Runs SOAPClient.doSOAP against a small SOAP 1.1 service started on a local port with the JDK's
 * built-in HttpServer, and checks both a normal result and a fault. The client and the handler
 * meet only over HTTP. The client must send the SOAPAction header and one Add element in the
 * service namespace, and the handler answers with the sum in AddResponse or with a status 500
 * fault. The server is stopped in finally, so a failed assertion does not leave it listening.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pridevel.communication.SOAPClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/** The app's code through the stand-in in stubs/ for kSOAP2 (the image cache is taken by OrderTest, the pull-down list and the WeChat SDK by PaymentTest). */
public class StandInTest extends AppTestBase {

    /** SOAPClient.doSOAP returns what a SOAP 1.1 service on this machine computes from the parameters, or throws its fault. */
    @Test
    public void soapCallReturnsTheServiceResult() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below; a backlog of 0 means
        // the system default.
        HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        soap.createContext("/calc", new HttpHandler() {
            // Add(a, b) in namespace http://calc.example/ answers their sum, anything else a fault
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                int status = 200;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Without namespace awareness, getElementsByTagNameNS would not match elements
                    // by namespace and local name.
                    factory.setNamespaceAware(true);
                    Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
                    // SOAP 1.1 sends SOAPAction in quotes, so the quotes are part of the expected
                    // value; a missing or different action, or any count of Add elements other
                    // than one, falls to the fault branch.
                    if (!"\"http://calc.example/Add\"".equals(exchange.getRequestHeaders().getFirst("SOAPAction"))
                            || request.getElementsByTagNameNS("http://calc.example/", "Add").getLength() != 1) throw new Exception();
                    // Parsing a value that is not an integer throws and also leads to the fault;
                    // with 17 and 25 the result is 42.
                    body = "<AddResponse xmlns=\"http://calc.example/\"><AddResult>" + (number(request, "a") + number(request, "b"))
                            + "</AddResult></AddResponse>";
                } catch (Exception e) {
                    status = 500;
                    body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>bad input</faultstring></s:Fault>";
                }
                byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + body
                        + "</s:Body></s:Envelope>").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                // The length given is the UTF-8 byte count of the reply, which is what the
                // response body must carry.
                exchange.sendResponseHeaders(status, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }

            private int number(Document request, String name) {
                // item(0) is null when the element is missing, so the resulting exception also
                // turns into a fault.
                return Integer.parseInt(request.getElementsByTagNameNS("http://calc.example/", name).item(0).getTextContent());
            }
        });
        soap.start();
        try {
            String url = "http://127.0.0.1:" + soap.getAddress().getPort() + "/calc";
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("a", "17");
            params.put("b", "25");
            // 17 + 25 = 42, taken from the text of AddResult.
            assertEquals("42", SOAPClient.doSOAP(url, "http://calc.example/", "Add", params));
            // The same map with b set to x makes the service answer with its fault.
            params.put("b", "x");
            try {
                SOAPClient.doSOAP(url, "http://calc.example/", "Add", params);
                fail("a SOAP fault must throw");
            } catch (Exception e) {
                // The exception message is passed as the assertion text, so a failure shows what
                // the client reported.
                assertTrue(e.getMessage(), e.getMessage().contains("bad input"));
            }
        } finally {
            soap.stop(0);
        }
    }
}
