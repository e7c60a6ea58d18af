/*
 * Runs an order payment inside a WebView. It loads the server's pay page for the order, hands
 * alipays links to an installed app, and catches the pay-result redirect to ask the server for the
 * outcome. The payment id cut from that redirect is posted by a background task. On an OK reply,
 * the result screen starts with the order code, the caller's pageFrom and the payment fields, and
 * this screen finishes. Other links load normally.
 */
package cn.valrolor.shopkeeper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseActivity;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
@EActivity(R.layout.activity_pay_order)
public class PayOrderActivity extends BaseActivity {

    /**
     * Takes the host first and the path second, both filled in afterViews; the http scheme is
     * fixed.
     */
    private final static String URL_TEMPLATE = "http://%1$s/%2$s";

    @App
    MainApplication mApp;

    @Pref
    InterfacePref_ mInterfacePref;

    @Pref
    AppPref_ mappPref;

    @Bean
    WebClientHelper webClientHelper;

    /**
     * The order being paid: sent in the pay URL and passed on to the result screen.
     */
    @Extra
    String OrderCode;

    @ViewById(R.id.webview)
    WebView webView;

    /**
     * Forwarded unchanged to PaySuccessActivity.
     */
    @Extra
    int pageFrom;


    @Override
    protected void onDestroy() {
        mApp.unregisterActivity(this);
        // webView may be null here. It is nulled after destroy, so this block cannot run on it
        // twice.
        if (webView != null) {
            webView.removeAllViews();
            try {
                // Any Throwable from destroy is swallowed, so super.onDestroy still runs.
                webView.destroy();
            } catch (Throwable ignored) {

            }
            webView = null;
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------------
    // Lifecycle event handler
    // ------------------------------------------------------------------------

    @AfterInject
    protected void afterInject() {
        mApp.registerActivity(this);
    }

    @AfterViews
    protected void afterViews() {
        webView.getSettings().setJavaScriptEnabled(true);

        // The template yields the stored server host and the payment/pay-order path; account_id,
        // order_code and user_id are then appended as query values without encoding.
        final String ALIPayUrl = String.format(PayOrderActivity.URL_TEMPLATE,
                new InterfacePref_(this).serverUrl().get(),
                "payment/pay-order");
        String payUrl = ALIPayUrl + "?account_id=" + mInterfacePref.accountID().get() +
                "&order_code=" + OrderCode +
                "&user_id=" + mappPref.loginUserID().get();
        Log.e("pay", "payUrl = " + payUrl);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("pay", "shouldOverrideUrlLoading=" + url);
                try {
                    if (url.startsWith("alipays://platformapi/startApp?")) {//判断是否包含了启动支付宝的信息
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // The alipays link opens only if some activity can handle it. Otherwise
                        // the URL falls through to the pay-result check and then to normal
                        // loading.
                        if (intent.resolveActivity(getPackageManager()) != null) {//判断手机里是否安装了支付宝
                            startActivity(intent);
                            return true;
                        }
                    }
                    Log.e("pay", "拦截的URL是:" + url);
                    if(url.contains("pay-result")) {
                        int endIndex, equalsIndex;


                        if (url.contains("&")) {
                            endIndex = url.indexOf("&");

                        } else {
                            endIndex = url.length();
                        }
                        // Takes the text after the first '=' in the whole URL, up to the first '&'
                        // or to the end. For example, ".../pay-result?app_pay_id=42&x=1" gives
                        // "42", and ".../pay-result?id=7" gives "7".
                        equalsIndex = url.indexOf("=");


                        String app_pay_id = url.substring(equalsIndex+1,endIndex);
                        Log.e("pay", "app_pay_id:" + app_pay_id);

                        getPayResultFromServer(app_pay_id);

                        // Returning true stops the WebView from loading the result URL itself.
                        return true;

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // On any exception the URL goes back to the default handling.
                    return super.shouldOverrideUrlLoading(view,url);
                }

                return super.shouldOverrideUrlLoading(view,url);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("pay", "onPageStarted=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("pay", "onPageFinished=" + url);
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(payUrl);
    }
    @Background
    protected void getPayResultFromServer(String app_pay_id){
        // Shown from the background thread before the request. It is hidden at the end unless an
        // exception returns early with the network error.
        showProgress(true, R.string.query_result);
        try {
            final CommonResult commonResult = webClientHelper.create("order/get-app-pay-result")
                    .put("app_pay_id", app_pay_id)
                    .doPost();
            if (TextUtils.equals(commonResult.getStatus(), "OK")) {
                final JSONObject object = commonResult.getData();
                String status = object.optString("pay_status");
                String bill_code = object.optString("bill_code");
                String online = object.optString("bill_online_pay_record_code");
                String balance = object.optString("bill_balance_pay_record_code");
                String voucher = object.optString("voucher_code");
                String error_msg = "";
                // pay_error.msg is read only when the status is NG; for any other status error_msg
                // stays empty.
                if (status.equals("NG")) {
                    error_msg = object.optJSONObject("pay_error").optString("msg");
                }
                // Forwards the order code, pageFrom, status, balance, error message and online
                // record code. Finishing afterwards removes the payment page from the back stack.
                PaySuccessActivity_.intent(this).orderCode(OrderCode).pageFrom(pageFrom)
                        .status(status).balance(balance).error_msg(error_msg).online(online).start();
                finish();

            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Exception", e);
            showProgress(false, R.string.internet_error);
            return;
        }
        // A non-OK reply only hides the spinner and leaves the payment page open.
        showProgress(false,null);
    }
}
