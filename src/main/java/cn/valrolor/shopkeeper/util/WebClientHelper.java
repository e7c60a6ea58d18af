/*
 * Builds JSON POST requests to the app's server and also fetches images over plain HTTP GET. A
 * caller gets a WebClientHolder from create and chains put calls into one JSONObject, which
 * already holds the stored pin code and logged-in user id. It can then add file paths and call
 * doPost, which sends the whole object as a single "data" form field and wraps the response text
 * in a CommonResult. getBitmap and getImageBytes work separately: they read the whole body into
 * memory and return null on failure. The injected context supplies preferences and the error
 * message, so it must be set before any holder is built.
 */
package cn.valrolor.shopkeeper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;

import com.pridevel.communication.WebClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class WebClientHelper {
    private static final String URL_TEMPLATE = "http://%1$s/%2$s";

    @RootContext
    Context context;

    /**
     * Compares the result's error code with one fixed code. The result must not be null; a null
     * error code gives false.
     */
    public static boolean isShopUnavailable(CommonResult result) {
        return "ERR666".equals(result.getErrorCode());
    }

    /**
     * The given baseURL replaces the stored server address, for this holder only.
     */
    public WebClientHolder create(String baseURL, String method) {
        return new WebClientHolder(baseURL, method);
    }

    /**
     * A null baseURL makes doPost read the server address from preferences when it sends, so a
     * changed setting applies to holders built earlier.
     */
    public WebClientHolder create(String method) {
        return new WebClientHolder(null, method);
    }

    /**
     * Returns null when the download fails or the body is empty. decodeByteArray also returns null
     * for bytes it cannot decode as an image.
     */
    public Bitmap getBitmap(String url, int timeout) {
        byte[] data = getImageBytes(url, timeout);
        if (data == null || data.length == 0) {
            return null;
        } else {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
    }

    /**
     * The timeout applies separately to connecting and to each read. Any exception is printed and
     * null is returned instead of being thrown: a malformed URL, an HTTP error status thrown by
     * getInputStream, or a read failure.
     */
    public byte[] getImageBytes(String path, int timeout) {
        byte[] data = null;
        URL url;
        HttpURLConnection conn = null;
        try {
            url = new URL(path);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            InputStream inStream = conn.getInputStream();
            data = readInputStream(inStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the socket and the stream, also when reading failed partway.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, so the whole body ends up in
     * memory. Any failure is rethrown as a plain Exception that carries only the localized
     * network-error text.
     */
    protected byte[] readInputStream(InputStream inStream) throws Exception {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            inStream.close();
            return outStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getString(R.string.internet_error));
        }
    }

    /**
     * A non-static inner class, so each holder uses the outer helper's context for preferences and
     * messages.
     */
    public class WebClientHolder {
        String baseURL;
        String method;
        /**
         * Holds every request field. Putting an existing name overwrites the old value, including
         * the seeded pin_code and user_id.
         */
        JSONObject data = new JSONObject();
        /**
         * Maps a form field name to a local file path; a repeated key keeps only the last path.
         */
        HashMap<String, String> fileParams = new HashMap<String, String>();

        WebClientHolder(String baseURL, String method) {
            this.baseURL = baseURL;
            this.method = method;

            // A null or empty pin code is left out of the body rather than sent as an empty field.
            String pin_code = new InterfacePref_(context).pinCode().get();
            if (!TextUtils.isEmpty(pin_code)) {
                try {
                    data.put("pin_code", pin_code);
                } catch (JSONException e) {
                    // Should never happened.
                }
            }

            // A stored id of 0 sends no user_id field at all.
            int user_id = new AppPref_(context).loginUserID().get();
            if (user_id != 0) {
                try {
                    data.put("user_id", user_id);
                } catch (JSONException e) {
                    // Never happened.
                }
            }
        }

        /**
         * Returns this for chaining. A JSONException, such as a null name or a NaN or infinite
         * Number, is only printed, so that field is skipped and the chain goes on.
         */
        public WebClientHolder put(String name, Object value) {
            try {
                data.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public WebClientHolder putFile(String key, String filePath) {
            fileParams.put(key, filePath);
            return this;
        }

        public WebClientHolder put(String name, boolean value)
                throws JSONException {
            try {
                data.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * A NaN or infinite double makes JSONObject throw inside. The error is only printed and
         * the field stays unset.
         */
        public WebClientHolder put(String name, double value)
                throws JSONException {
            try {
                data.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public WebClientHolder put(String name, int value) throws JSONException {
            try {
                data.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public WebClientHolder put(String name, long value) throws JSONException {
            try {
                data.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Unlike put, a null name or a null value leaves the object unchanged, so an existing key
         * is neither removed nor replaced.
         */
        public WebClientHolder putOpt(String name, Object value) {
            try {
                data.putOpt(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Uses a fixed timeout value of 30000.
         */
        public CommonResult doPost() throws Exception {
            return doPost(30000);
        }

        /**
         * Resolves the URL, logs it, sends the JSON text with fileParams through WebClient and
         * parses the reply. Any failure, including one thrown while building the CommonResult,
         * becomes a new Exception with the localized network-error text, so the original cause
         * only appears in the log.
         */
        public CommonResult doPost(int connectionTimeOut) throws Exception {
            try {
                // This local map hides the JSON field of the same name; the whole JSON body
                // becomes the single form value "data".
                HashMap<String, String> data = new HashMap<String, String>();
                Log.e("webclient",
                        "发送网络请求: "
                                + String.format(URL_TEMPLATE, baseURL == null ?
                                new InterfacePref_(
                                        context).serverUrl().get() : baseURL,
                                method));
                data.put("data", this.data.toString());
                // connectionTimeOut is passed to WebClient unchanged.
                WebClient client = new WebClient(connectionTimeOut);

                String result = client
                        .doPost(String.format(URL_TEMPLATE, baseURL == null ?
                                        new InterfacePref_(
                                                context).serverUrl().get() : baseURL, method), data,
                                fileParams);

                Log.e("webclient", "网络请求结果:\n" + result);
                // Hands the raw response text to CommonResult. If that constructor throws, the
                // catch below reports it as the same network error.
                return new CommonResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("webclient", "错误信息:" + e.getMessage());
                throw new Exception(context.getString(R.string.internet_error));
            }
        }
    }
}
