/*
 * Wraps one Apache HttpClient, configured once in the constructor, for GET, multipart POST, form
 * POST, raw JSON POST and raw file POST calls. Each call builds its request and executes it on the
 * shared client. Any status other than 200 is treated as an error carrying the status line;
 * otherwise the body is returned as a string. Each request is aborted in a finally block, so the
 * connection is released whether or not the call succeeded.
 */
package com.pridevel.communication;

import com.pridevel.util.Log;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class WebClient {

	private HttpClient httpClient;
	private HttpParams httpParams = new BasicHttpParams();
	/**
	 * The default is 600000 ms, or ten minutes, and the no-argument constructor uses it for both
	 * the connect and read timeouts.
	 */
	private static int timeout = 1000 * 60 * 10;
	private static int bufferSize = 8 * 1024;
	private static String encode = "utf-8";

	public WebClient() {
		this(timeout);
	}

	/**
	 * The given timeout, in milliseconds, applies both to connecting and to waiting for data.
	 * Redirects are followed, and the expect-continue handshake is turned off, so bodies are sent
	 * without first waiting for a 100 response.
	 */
	public WebClient(int timeout) {

		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, bufferSize);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, encode);
		httpParams.setBooleanParameter("http.protocol.expect-continue", false);

		httpClient = new DefaultHttpClient(httpParams);
	}

	public String doGet(String url) throws Exception {

		return doGet(url, null);
	}

	/**
	 * A null map leaves the url unchanged. Each entry's value is URL-encoded as UTF-8, while keys
	 * are appended as given, in the map's iteration order.
	 */
	public String doGet(String url, Map<String, String> params) throws Exception {

		String paramStr = "";

		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				paramStr += "&" + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), encode);
			}

			if (paramStr.length() > 0)
				paramStr = paramStr.replaceFirst("&", "?");

			url += paramStr;
		}

		Log.d("WebClient doGet", url);

		HttpGet get = new HttpGet(url);
		String re = null;

		try {
			HttpResponse resp = httpClient.execute(get);

			// Only exactly 200 counts as success, so 201 or 204 also throw.
			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception(resp.getStatusLine().toString());
			}
			re = EntityUtils.toString(resp.getEntity());

			Log.d("WebClient", re);

		} finally {
			// Aborting after the body has been read releases the connection back to the client; on
			// an error it cancels the request.
			get.abort();
		}

		return re;
	}

	public String doPost(String url, Map<String, String> params) throws Exception {

		return doPost(url, params, null, null);
	}

	public String doPost(String url, Map<String, String> params, Map<String, String> fileParams) throws Exception {

		return doPost(url, params, fileParams, null);
	}

	/**
	 * Builds a browser-compatible multipart body in which each params entry becomes a UTF-8 text
	 * part and each usable fileParams entry becomes a file part. The headerParams are set on the
	 * request before it is sent.
	 */
	public String doPost(String url, Map<String, String> params, Map<String, String> fileParams, Map<String, String> headerParams) throws Exception {

		Log.d("WebClient doPost", url);
		// Only the field names: the values carry the device's pin code.
		Log.d("WebClient doPost", (params == null ? "null" : params.keySet().toString()));

		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				entity.addPart(entry.getKey(), new StringBody(entry.getValue(), "json", Charset.forName("UTF-8")));
			}
		}

		if (fileParams != null) {
			Iterator<Map.Entry<String, String>> iter = fileParams.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();

				// Entries whose path is null, empty or without a dot are skipped without error.
				if (entry.getValue() != null && !"".equals(entry.getValue()) && entry.getValue().contains(".")) {
					// The type is taken from the last dot and matched ignoring case, so
					// "photos/a.JPG" gives ".JPG" and then "image/jpg".
					String fileType = entry.getValue().substring(entry.getValue().lastIndexOf("."));

					if (".png".equalsIgnoreCase(fileType)) {
						fileType = "image/png";
					} else if (".jpg".equalsIgnoreCase(fileType) || ".jpeg".equalsIgnoreCase(fileType)) {
						fileType = "image/jpg";
					} else if (".pdf".equalsIgnoreCase(fileType)) {
						fileType = "application/pdf";
					}

					Log.d("WebClient doPost", entry.getValue());
					entity.addPart(entry.getKey(), new FileBody(new File(entry.getValue()), fileType));
				}
			}
		}

		HttpPost post = new HttpPost(url);

		String re = null;

		try {
			if (headerParams != null) {
				Iterator<Map.Entry<String, String>> iter = headerParams.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					post.setHeader(entry.getKey(), entry.getValue());
				}
			}

			post.setEntity(entity);

			HttpResponse resp = httpClient.execute(post);

			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception(resp.getStatusLine().toString());
			}

			re = EntityUtils.toString(resp.getEntity());
			Log.d("WebClient", re);

		} finally {
			post.abort();
			System.gc();
		}

		return re;
	}

	/**
	 * Sends params as an application/x-www-form-urlencoded body in UTF-8; with null params the
	 * post goes out with no body.
	 */
	public String doBasicPost(String url, Map<String, String> params) throws Exception {
		Log.d("WebClient", url);

		List<NameValuePair> data = new ArrayList<NameValuePair>();

		if (params != null) {
			Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				data.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		HttpPost post = new HttpPost(url);

		String re = null;

		try {
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
			}

			HttpResponse resp = httpClient.execute(post);

			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// Unlike the other methods, this one prefixes the status line in the message with
				// "Error Response:".
				throw new Exception("Error Response:" + resp.getStatusLine().toString());
			}

			re = EntityUtils.toString(resp.getEntity());
			Log.d("WebClient", re);

		} finally {
			post.abort();
			System.gc();
		}

		return re;

	}

	/**
	 * Posts str as a UTF-8 JSON body. Exceptions are logged and rethrown as a plain Exception that
	 * holds only the original message.
	 */
	public String doPostString(String url, String str) throws Exception {

		Log.d("WebClient doPost", url);
		Log.d("WebClient doPost", (str == null ? "null" : str));
		StringEntity entity = new StringEntity(str, encode);
		HttpPost post = new HttpPost(url);

		String re = null;

		try {
			post.setHeader("Content-Type", "application/json;charset=utf-8");
			post.setEntity(entity);
			HttpResponse resp = httpClient.execute(post);

			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception(resp.getStatusLine().toString());
			}
			re = EntityUtils.toString(resp.getEntity());
			Log.d("WebClient", re);
		} catch (Exception e) {
			Log.i("doPostString", e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			post.abort();
			System.gc();
		}

		return re;
	}

	public String doPostImage(String url, String filePath) throws Exception {

		Log.d("WebClient doPost", url);
		Log.d("WebClient doPost", (filePath == null ? "null" : filePath));

		File f = new File(filePath);

		// The path must name an existing regular file, and this is checked before any request is
		// built.
		if (f == null || !f.exists() || !f.isFile()) {
			throw new Exception("file not exists or not a file!");
		}

		// The whole file is sent as the raw body with a generic binary type, and that same type is
		// then copied into the request's Content-Type header.
		FileEntity entity = new FileEntity(f, "application/octet-stream");

		HttpPost post = new HttpPost(url);

		String re = null;

		try {
			post.setHeader(entity.getContentType());
			post.setEntity(entity);
			HttpResponse resp = httpClient.execute(post);

			if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new Exception(resp.getStatusLine().toString());
			}
			re = EntityUtils.toString(resp.getEntity());
			Log.d("WebClient", re);
		} catch (Exception e) {
			Log.i("doPostImage", e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			post.abort();
			System.gc();
		}

		return re;
	}

}
