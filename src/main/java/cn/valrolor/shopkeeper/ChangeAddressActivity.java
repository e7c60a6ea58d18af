/*
 * Lets the user change the shop address, the person in charge and the telephone. The OK button
 * validates the three fields, then a background request posts them to the server. On an OK status
 * the values are also written to InterfacePref, a success toast is shown and the activity
 * finishes. On any other status or an exception, the progress indicator is hidden and the user
 * stays on the form.
 */
package cn.valrolor.shopkeeper;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseActivity;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_change_address)
public class ChangeAddressActivity extends BaseActivity {

	@App
	MainApplication mApp;

	@Pref
	InterfacePref_ mInterfacePref;

	@Bean
	WebClientHelper mWebClientHelper;

	// 变更店铺地址
	@ViewById(R.id.edittext_new_address)
	EditText newAddress;

	private String newAddressStr;

	// 变更负责人
	@ViewById(R.id.edittext_new_charge)
	EditText newCharge;

	private String newChargeStr;

	// 变更电话
	@ViewById(R.id.edittext_new_tel)
	EditText newTel;

	private String newTelStr;

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	@AfterInject
	protected void afterInject() {
		mApp.registerActivity(this);
	}

	@Click(R.id.button_status_ok)
	protected void btnOk() {
		View focusView = null;
		if (TextUtils.isEmpty(newAddress.getText().toString())) {
			newAddress.setError(getString(R.string.change_address_error_address));
			focusView = newAddress;
		}

		if (TextUtils.isEmpty(newCharge.getText().toString())) {
			newCharge.setError(getString(R.string.change_address_error_charge));
			if (focusView == null) {
				focusView = newCharge;
			}
		}

		if (TextUtils.isEmpty(newTel.getText().toString())) {
			newTel.setError(getString(R.string.change_address_error_tel_blank));
			if (focusView == null) {
				focusView = newTel;
			}
		} else if (!isNumber(newTel.getText().toString())) {
			newTel.setError(getString(R.string.change_address_error_tel_number));
			if (focusView == null) {
				focusView = newTel;
			}
		}

		if (focusView != null) {
			focusView.requestFocus();
		} else {
			// The texts are copied into fields on this thread before the background request
			// starts, so updateUserInfo reads plain strings instead of the views.
			getInfo();
			showProgress(true, R.string.change_address_processing);
			updateUserInfo();
		}
	}

	/**
	 * 保存本次用户点击更改的内容
	 */
	private void getInfo() {
		newAddressStr = newAddress.getText().toString();
		newChargeStr = newCharge.getText().toString();
		newTelStr = newTel.getText().toString();
	}

	@Background
	protected void updateUserInfo() {
		try {
			CommonResult commonResult = mWebClientHelper.create("shop/update-shop-info")
					.put("address", newAddressStr)
					.put("user_name", newChargeStr)
					.put("tel", newTelStr)
					.doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				// Preferences are updated only after the server accepts the change, so a failed
				// request leaves the stored shop data unchanged.
				saveToInterfacePref();

				showProgress(false, null);
				finishUpdateUserInfo();

				finish();

			} else {
				showProgress(false, getString(R.string.change_address_failed));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showProgress(false, null);
		}
	}

	@UiThread
	protected void finishUpdateUserInfo() {
		Toast.makeText(this, R.string.change_address_success, Toast.LENGTH_LONG).show();
	}

	private void saveToInterfacePref() {
		mInterfacePref.edit()
				.shopAddress()
				.put(newAddressStr)
				.userName()
				.put(newChargeStr)
				.shopTel()
				.put(newTelStr)
				.apply();
	}

	/**
	 * Matches the whole string against zero or more ASCII digits, so an empty string also returns
	 * true.
	 */
	private boolean isNumber(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

}
