/*
 * Wraps a JSON reply made of status, error and data, parsed once in the constructor, which throws
 * JSONException on text that isn't a JSON object. Missing parts are replaced with empty objects,
 * so the getters return empty values instead of null.
 */
package cn.valrolor.shopkeeper.modules;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonResult {

    public static final String OK = "OK";
    public static final String NG = "NG";
    private String status;
    private JSONObject error;
    private Object data;

    public CommonResult(String httpResult) throws JSONException {
        JSONObject result = new JSONObject(httpResult);
        status = result.optString("status");
        error = result.optJSONObject("error");
        // optJSONObject gives null when error is absent or not an object.
        if(error == null) {
            error = new JSONObject();
        }
        data = result.opt("data");
        if(data == null) {
            data = new JSONObject();
        }
    }

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return error.optString("code");
    }

    public String getErrorMsg() {
        return error.optString("msg");
    }

    public boolean isDataAJsonArray() {
        return data instanceof JSONArray;
    }

    public JSONObject getData() {
        // Data that is an array or a scalar yields a fresh empty object; isDataAJsonArray tells
        // which of getData or getDataArray holds the content.
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
    }

    public JSONArray getDataArray() {
        return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }
}
