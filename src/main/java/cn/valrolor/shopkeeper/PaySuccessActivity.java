/*
 * Shows the outcome of a payment from the extras it is started with. A status of "OK" shows
 * success with the order code and the online and balance transaction numbers when present; any
 * other status shows failure with an optional error message and a retry button. The OK button
 * opens the order menu, and retry reopens payment for the same order and closes this screen. The
 * activity registers with the application after injection and unregisters on destroy.
 */
package cn.valrolor.shopkeeper;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevel.component.BaseActivity;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pay_result)
public class PaySuccessActivity extends BaseActivity{
	
	@Extra
	String status;
	@Extra
	String orderCode;
	@Extra
	String online;
	@Extra
	String balance;
	@Extra
	String error_msg;
	/**
	 * Read only by btnOkClick, where every value opens the same order menu screen.
	 */
	@Extra 
	int pageFrom;

	@ViewById(R.id.submit_success_layout)
	RelativeLayout rl;
	@ViewById(R.id.tv_main)
	TextView tv_main;
	@ViewById(R.id.tv_line1)
	TextView tv_line1;
	@ViewById(R.id.tv_line2)
	TextView tv_line2;
	@ViewById(R.id.tv_line3)
	TextView tv_line3;
	@ViewById(R.id.btnOK)
	Button btnOK;
	@ViewById(R.id.btnReTry)
	Button btnReTry;
	
	@App
	MainApplication mApp;

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}
	
	@AfterInject
	protected void afterInject(){
		mApp.registerActivity(this);	
	}
	
	@AfterViews
	protected void afterViews() {
		rl.setVisibility(View.VISIBLE);
		// A switch on a String needs status to be non-null; "NG" and any unknown value both take
		// the failure branch.
		switch (status) {
		case "OK": {
			tv_main.setText(R.string.pay_success);
			tv_line1.setText("订单号:" + orderCode);
			// An empty online number clears the line instead of showing the label with nothing
			// after it.
			tv_line2.setText(TextUtils.isEmpty(online)?"":"在线支付交易号:" + online);
			tv_line3.setText(TextUtils.isEmpty(balance)?"":"余额支付流水号:" + balance);
			btnReTry.setVisibility(View.GONE);
			break;
		}
		case "NG":
		default: {
			tv_main.setText(R.string.pay_faile);
			// The failure branch sets only tv_line1, so tv_line2 and tv_line3 keep whatever the
			// layout gives them.
			tv_line1.setText(TextUtils.isEmpty(error_msg)?"":"失败信息:" + error_msg);
			btnReTry.setVisibility(View.VISIBLE);
		}
		}
		
	}

	@Click(R.id.btnOK)
	protected void btnOkClick() {
		switch (pageFrom) {
		case 1:{
			OrderMenuActivity_.intent(PaySuccessActivity.this).start();
			break;
		}
		case 0:
		default:
			OrderMenuActivity_.intent(PaySuccessActivity.this).start();

		}
	}

	@Click(R.id.btnReTry)
	protected void btnReTry() {
		// Finishing after the start keeps this result screen from coming back when the user
		// presses back from payment.
		PayOrderActivity_.intent(PaySuccessActivity.this).OrderCode(orderCode).start();
		finish();
	}
}
