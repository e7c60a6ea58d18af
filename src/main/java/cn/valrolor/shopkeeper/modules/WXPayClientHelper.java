/*
 * Sends requests to the WeChat Pay merchant API as XML over HTTP POST and wraps each reply in a
 * WXPayClientResult. One shared instance hands out holders through create(), and each holder posts
 * using the outer instance's context for the endpoint lookup and error text.
 */
package cn.valrolor.shopkeeper.modules;

import android.content.Context;
import android.text.TextUtils;

import cn.valrolor.shopkeeper.R;

import com.pridevel.communication.WebClient;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class WXPayClientHelper {

    @RootContext
    Context context;

    /**
     * Fallback endpoint when the app metadata has no wxpay_api_url entry; the service path is
     * appended directly, so the base keeps its trailing slash.
     */
    private static final String BASE_URL = "https://api.mch.weixin.qq.com/";

    public SOAPClientHolder create() {
        return new SOAPClientHolder();
    }

    public class SOAPClientHolder {

        public WXPayClientResult doPost(String service, HashMap<String, String> paramsMap) throws Exception {

            try {
                WebClient webClient = new WebClient(30000);
                String result = webClient.doPostString(cn.valrolor.shopkeeper.util.MetaDataUtils.getAppMetaDataString(context, "wxpay_api_url", BASE_URL) + service, mapToXML(paramsMap));
                return new WXPayClientResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, network or reply parsing, surfaces as one Exception carrying the
                // localized internet_error text; the original cause is only printed.
                throw new Exception(context.getString(R.string.internet_error));
            }
        }

        /**
         * Writes each entry as <key>value</key> inside <xml>, the value escaped as XML text. HashMap
         * iteration order is unspecified, so element order can vary.
         */
        private String mapToXML(HashMap<String, String> paramsMap){

            StringBuffer XMLStr = new StringBuffer();
            XMLStr.append("<xml>\n");
            for(String key : paramsMap.keySet()) {
                XMLStr.append("<" + key + ">" + TextUtils.htmlEncode(paramsMap.get(key)) + "</" + key +">\n");
            }
            XMLStr.append("</xml>");
            return XMLStr.toString();

        }

    }

}
