/*
 * Stand-in written for this project for the library kSOAP2 (org.ksoap2.transport.HttpTransportSE).
 * It is not the original library; it offers only what this app's code calls.
 */
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts SOAP 1.1 envelopes to one URL over HTTP(S).
 */
public class HttpTransportSE {

    private static final String TAG = "HttpTransportSE";
    private static final int TIMEOUT = 20000;

    /** true: the request and reply are written to the log */
    public boolean debug;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Posts the envelope's request with the SOAPAction header and reads the reply into the
     * envelope. A SOAP fault (HTTP 500 with XML, or 200) is left in the envelope, whose
     * getResponse() then throws.
     *
     * @throws IOException when the service cannot be reached, answers another HTTP error or
     *                     answers something that is not a SOAP envelope
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        envelope.write(buffer);
        byte[] request = buffer.toByteArray();
        if (debug) {
            Log.d(TAG, "request to " + url + ": " + new String(request, "UTF-8"));
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String type = conn.getContentType();
            boolean xml = type != null && type.toLowerCase().contains("xml");
            if (in == null || (code != HttpURLConnection.HTTP_OK
                    && !(code == HttpURLConnection.HTTP_INTERNAL_ERROR && xml))) {
                throw new IOException("HTTP request failed, HTTP status: " + code);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    reply.write(chunk, 0, n);
                }
            } finally {
                in.close();
            }
            if (debug) {
                Log.d(TAG, "reply " + code + ": " + new String(reply.toByteArray(), "UTF-8"));
            }
            envelope.parse(new ByteArrayInputStream(reply.toByteArray()));
        } finally {
            conn.disconnect();
        }
    }
}
