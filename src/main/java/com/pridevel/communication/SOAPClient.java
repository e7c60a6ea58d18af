/*
 * Sends one SOAP 1.1 request built from a map of string parameters and returns, as text, the
 * single primitive value the service answers with. Any failure is logged and rethrown as a plain
 * Exception.
 */
package com.pridevel.communication;

import com.pridevel.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SOAPClient {

	public static String doSOAP(String url, String namespace, String method, HashMap<String, String> params) throws Exception {

		Log.d("SOAPClient", url);

		SoapObject request = new SoapObject(namespace, method);
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			request.addProperty(entry.getKey(), entry.getValue());
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;

		HttpTransportSE ht = new HttpTransportSE(url);
		ht.debug = true;

		String re = null;

		try {
			// The SOAP action joins namespace and method with exactly one slash, so "urn:svc" and
			// "GetX" give "urn:svc/GetX", and so does "urn:svc/" with "GetX".
			ht.call((namespace.endsWith("/") ? namespace + method : namespace + "/" + method), envelope);
			// The response must be a single primitive; any other shape fails this cast and leaves
			// through the catch below.
			SoapPrimitive soapObject = (SoapPrimitive) envelope.getResponse();
			re = soapObject.toString();
			Log.d("SOAPClient", re);
		} catch (Exception e) {
			Log.i("doSOAP", e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			System.gc();
		}

		return re;

	}

}
