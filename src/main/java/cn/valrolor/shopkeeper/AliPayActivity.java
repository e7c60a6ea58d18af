/*
 * Drives one WeChat payment of today's order from loading to result. afterViews shows a progress
 * dialog and starts syncTodayOrder off the UI thread; that refreshes the local orders from the
 * shop server and hands over to showTodayOrder on the UI thread, which enables the pay button only
 * after setting mTodayOrder to an order that is not fully paid. A click runs unifiedOrder in the
 * background, and its success path calls sendPayReq, which registers the local receiver before
 * starting the WeChat app. Each later broadcast on that receiver runs queryPayResult, which reads
 * the same mTodayOrder.
 */
package cn.valrolor.shopkeeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.modules.WXPayClientHelper;
import cn.valrolor.shopkeeper.modules.WXPayClientResult;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Pays today's order by WeChat: asks the WeChat pay API for a prepay id (pay/unifiedorder), hands
 * the signed PayReq to the WeChat app, and answers WXPayEntryActivity's request for the result
 * (broadcast getresultfromserver) with pay/orderquery, broadcasting recultcode back.
 */
@EActivity(R.layout.activity_ali_pay)
public class AliPayActivity extends BaseActivity {

	/**
	 * These are the actions of the two local broadcasts: the first is listened for once a payment
	 * has been sent, and the second carries the queried result back. Both go through
	 * LocalBroadcastManager, so only this app's process sees them.
	 */
	private static final String ACTION_GET_RESULT_FROM_SERVER = "cn.valrolor.shopkeeper.getresultfromserver";
	private static final String ACTION_RESULT_CODE = "valrolor.shopkeeper.recultcode";
	/**
	 * The value the pay API puts in return_code, result_code and trade_state on success; it is
	 * compared with equals on this constant, so a missing field counts as not successful.
	 */
	private static final String SUCCESS = "SUCCESS";

	@App
	MainApplication mApp;

	@Pref
	SettingPref_ mSettingPref;
	@Pref
	InterfacePref_ mInterfacePref;

	@Bean
	SQLiteHelper mSQLiteHelper;
	@Bean
	WebClientHelper mWebClientHelper;
	@Bean
	WXPayClientHelper mWXPayClientHelper;

	@ViewById(R.id.topbar)
	Topbar mTopbar;
	@ViewById(R.id.textview_order_code)
	TextView mOrderCodeView;
	@ViewById(R.id.textview_pay_fee)
	TextView mPayFeeView;
	@ViewById(R.id.button_pay)
	Button mPayButton;

	/**
	 * Set by showTodayOrder on the UI thread and read by unifiedOrder and queryPayResult on
	 * background threads; null until showTodayOrder first runs.
	 */
	private DailyOrderInfo mTodayOrder;
	/**
	 * Created and registered by the first sendPayReq only, so repeated pay attempts reuse one
	 * registration; onDestroy unregisters it only if it was created.
	 */
	private ResultFromServerReceiver mReceiver;

	/**
	 * Shared by the dialogs that close the screen when there is nothing to pay.
	 */
	private final DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	@AfterInject
	protected void afterInject() {
		// Paired with the unregisterActivity call in onDestroy.
		mApp.registerActivity(this);
	}

	@AfterViews
	protected void afterViews() {
		mTopbar.setTitle(R.string.wxpay_title);
		// The progress dialog stays up until syncTodayOrder either returns early for an
		// unavailable shop or reaches showTodayOrder, which hides it.
		showProgress(true, R.string.loading);
		syncTodayOrder();
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			// Without this the broadcast manager would keep a receiver that belongs to a destroyed
			// activity.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		}
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	/**
	 * Syncs today's orders as OrderMenuActivity does; on a failure the local copy is used.
	 */
	@Background
	protected void syncTodayOrder() {
		try {
			CommonResult commonResult = mWebClientHelper.create("order/get-order-by-date")
					.doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				mSQLiteHelper.syncOrders(commonResult.getDataArray(), true);
			} else if (WebClientHelper.isShopUnavailable(commonResult)) {
				showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.unBindShop();
						mApp.restart(AliPayActivity.this);
					}
				});
				showProgress(false, null);
				return;
			}
		} catch (Exception e) {
			// Errors are only logged, so the flow still ends in showTodayOrder.
			Log.e(getClass().getSimpleName(), "syncTodayOrder Exception", e);
		}
		showTodayOrder();
	}

	@UiThread
	protected void showTodayOrder() {
		showProgress(false, null);
		// Read again from the database after the sync, so it reflects whatever syncOrders just
		// stored.
		mTodayOrder = mSQLiteHelper.getTodayOrder();
		if (mTodayOrder == null) {
			showMessage(R.string.order_menu_alert_no_today_order, finishListener);
			return;
		}
		// pay_flg: 1 unpaid, 2 partly paid, 3 paid
		if (mTodayOrder.getPay_flg() == 3) {
			showMessage(R.string.wxpay_already_paid, finishListener);
			return;
		}
		mOrderCodeView.setText(getString(R.string.wxpay_order_code, mTodayOrder.getOrderCode()));
		// Example: fee 58.5 with received_fee 20 shows 38.5 as due.
		mPayFeeView.setText(getString(R.string.wxpay_pay_fee, getPayFee()));
		mPayButton.setEnabled(true);
	}

	/**
	 * The amount still due: the order total less what has been received.
	 */
	private double getPayFee() {
		return mTodayOrder.getFee() - mTodayOrder.getReceived_fee();
	}

	@Click(R.id.button_pay)
	protected void onPayClicked() {
		// Each path through unifiedOrder, including the catch, calls showProgress(false, ...) to
		// close this dialog.
		showProgress(true, R.string.wxpay_creating_order);
		unifiedOrder();
	}

	@Background
	protected void unifiedOrder() {
		try {
			String appId = mSettingPref.wechatAppId().get();
			String mchId = mSettingPref.wechatMchId().get();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appid", appId);
			params.put("mch_id", mchId);
			// A fresh 32-hex-digit nonce for this request; the PayReq below gets its own separate
			// nonce.
			params.put("nonce_str", createNonceStr());
			params.put("body", getString(R.string.wxpay_body, mTodayOrder.getOrderCode()));
			params.put("out_trade_no", mTodayOrder.getOrderCode());
			// total_fee is in fen
			params.put("total_fee", String.valueOf(Math.round(getPayFee() * 100)));
			params.put("spbill_create_ip", "127.0.0.1");
			params.put("notify_url", "http://" + mInterfacePref.serverUrl().get() + "/payment/wxpay-notify");
			params.put("trade_type", "APP");
			// Must come after every other put, since createSign signs only the parameters present
			// when it is called.
			params.put("sign", createSign(params));
			WXPayClientResult result = mWXPayClientHelper.create().doPost("pay/unifiedorder", params);
			// Both codes must be SUCCESS before prepay_id is used; anything else takes the error
			// branch.
			if (SUCCESS.equals(result.get("return_code")) && SUCCESS.equals(result.get("result_code"))) {
				PayReq req = new PayReq();
				req.appId = appId;
				req.partnerId = mchId;
				req.prepayId = result.get("prepay_id");
				// The PayReq is signed over its own fields under the names partnerid, prepayid,
				// package, noncestr and timestamp, not the names used for the unified order.
				req.packageValue = "Sign=WXPay";
				req.nonceStr = createNonceStr();
				// Whole seconds since the epoch.
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				HashMap<String, String> signParams = new HashMap<String, String>();
				signParams.put("appid", req.appId);
				signParams.put("partnerid", req.partnerId);
				signParams.put("prepayid", req.prepayId);
				signParams.put("package", req.packageValue);
				signParams.put("noncestr", req.nonceStr);
				signParams.put("timestamp", req.timeStamp);
				req.sign = createSign(signParams);
				// The dialog is hidden before the WeChat app is started.
				showProgress(false, null);
				sendPayReq(req);
			} else {
				// Prefers the detailed error description and falls back to return_msg; if both are
				// missing, an empty string goes into the shown text.
				String msg = result.get("err_code_des");
				if (TextUtils.isEmpty(msg)) {
					msg = result.get("return_msg");
				}
				showProgress(false, getString(R.string.wxpay_create_order_failed, msg == null ? "" : msg));
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "unifiedOrder Exception", e);
			// Any exception here, from the network or from signing, ends with the same
			// internet-error message.
			showProgress(false, R.string.internet_error);
		}
	}

	/**
	 * The WeChat app answers WXPayEntryActivity, which then asks for the result by broadcast.
	 */
	@UiThread
	protected void sendPayReq(PayReq req) {
		if (mReceiver == null) {
			mReceiver = new ResultFromServerReceiver();
			// Registered before sendReq, so a listener already exists when WXPayEntryActivity asks
			// for the result.
			LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION_GET_RESULT_FROM_SERVER));
		}
		IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId);
		api.sendReq(req);
	}

	/**
	 * Asks the WeChat pay API for the trade state and broadcasts it with the extras
	 * WXPayEntryActivity reads. code: "1" paid; "3" not paid yet (retry offered); "2" closed or
	 * failed; "4" no answer from the pay API (retry offered).
	 */
	@Background
	protected void queryPayResult() {
		// code is assigned on every branch, including the catch, so it is always set when the
		// intent is built.
		String code;
		String description = "";
		String transactionId = "";
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("appid", mSettingPref.wechatAppId().get());
			params.put("mch_id", mSettingPref.wechatMchId().get());
			params.put("out_trade_no", mTodayOrder.getOrderCode());
			params.put("nonce_str", createNonceStr());
			params.put("sign", createSign(params));
			WXPayClientResult result = mWXPayClientHelper.create().doPost("pay/orderquery", params);
			if (SUCCESS.equals(result.get("return_code")) && SUCCESS.equals(result.get("result_code"))) {
				String tradeState = result.get("trade_state");
				description = result.get("trade_state_desc");
				if (SUCCESS.equals(tradeState)) {
					code = "1";
					transactionId = result.get("transaction_id");
				} else if ("NOTPAY".equals(tradeState) || "USERPAYING".equals(tradeState)) {
					code = "3";
				} else {
					// Any other trade state, including one not listed here, maps to 2.
					code = "2";
				}
			} else {
				code = "4";
				description = result.get("err_code_des");
				if (TextUtils.isEmpty(description)) {
					description = result.get("return_msg");
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "queryPayResult Exception", e);
			code = "4";
			description = getString(R.string.internet_error);
		}
		// No extra is ever null: a missing description or transaction id becomes an empty string,
		// and balance_bill_record_code is always empty from here.
		Intent intent = new Intent(ACTION_RESULT_CODE);
		intent.putExtra("code", code);
		intent.putExtra("order_code", mTodayOrder.getOrderCode());
		intent.putExtra("pay_result_description", description == null ? "" : description);
		intent.putExtra("transaction_id", transactionId == null ? "" : transactionId);
		intent.putExtra("balance_bill_record_code", "");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private String createNonceStr() {
		// Example: 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * WeChat pay signature: the non-empty parameters sorted by name as k=v joined by "&", then
	 * "&key=" and the merchant key, MD5 in upper-case hex.
	 */
	private String createSign(HashMap<String, String> params) throws Exception {
		ArrayList<String> keys = new ArrayList<String>(params.keySet());
		// Sorting the names gives the same signature whatever order the HashMap iterates in.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = params.get(key);
			// For {appid=a, body=, nonce_str=n} the text to hash is appid=a&nonce_str=n&key=
			// followed by the key; body is dropped because it is empty.
			if (!"sign".equals(key) && !TextUtils.isEmpty(value)) {
				sb.append(key).append('=').append(value).append('&');
			}
		}
		// The key comes from wechatAppKey in the settings preference.
		sb.append("key=").append(mSettingPref.wechatAppKey().get());
		byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// The mask b & 0xff stops negative bytes from sign-extending, so each byte gives
			// exactly two hex digits and the result has 32.
			hex.append(String.format(Locale.US, "%02x", b & 0xff));
		}
		return hex.toString().toUpperCase(Locale.US);
	}

	public class ResultFromServerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast starts a new background query; nothing in the intent is
			// read.
			queryPayResult();
		}
	}
}
