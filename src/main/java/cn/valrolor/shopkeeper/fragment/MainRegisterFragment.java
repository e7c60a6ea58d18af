/*
 * Registers this device to a shop. The user enters an account ID and a phone number, requests a
 * validation code, and then submits that code. Each server step first resolves the API address for
 * the account ID through the application object, then runs a background request and sends its
 * result back to the UI thread. Account and enterprise IDs may come preset from app meta-data; in
 * that case the account field is locked and the address lookup runs when a field gains focus.
 * Results are kept in two preference stores, and a MainActivity host is told when registration, or
 * a match with an already known device, finishes.
 */
package cn.valrolor.shopkeeper.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valrolor.shopkeeper.DiscoverActivity_;
import cn.valrolor.shopkeeper.MainActivity;
import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.DeviceInformation;
import cn.valrolor.shopkeeper.util.MetaDataUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseFragment;
import com.pridevel.util.PatternUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_main_register)
public class MainRegisterFragment extends BaseFragment {
	@ViewById(R.id.edittext_acount_id)
	EditText mAccountIDView;
	@ViewById(R.id.edittext_tel)
	EditText mTelView;
	@ViewById(R.id.button_get_validation_code)
	Button mGetCodeView;
	@ViewById(R.id.edittext_activation_code)
	EditText mActivationCodeView;
	@ViewById(R.id.button_ok)
	Button mRegView;
    
	@ViewById(R.id.textview_contact_sales)
    TextView mContactSalesView;
	
	@Pref
	AppPref_ mAppPref;
	/**
	 * InterfacePref_ carries the enterprise and account IDs sent with each request, plus the pin
	 * code and shop details the server returns; AppPref_ gets the phone number as username.
	 */
	@Pref
	InterfacePref_ mInterfacePref;
	@App
	MainApplication mApp;

	@Bean
	WebClientHelper mWebClientHelper;
	@Bean
	DeviceInformation mDeviceInformation;
	@Bean
    SQLiteHelper mSQLiteHelper;

	/**
	 * Shop the code was issued for, set from the server reply or the shop picker and sent with
	 * shop/register-device; it stays null until a code has been obtained.
	 */
	private String mShopID;

	@AfterViews
	protected void afterViews() {
		// Only the first underscore is removed, so "_1001" becomes "1001" and "a_b_c" becomes
		// "ab_c"; a missing key gives the empty default.
		String account_id = MetaDataUtils.getAppMetaDataString(getActivity(), "account_id", "").replaceFirst("_", "");
		String enterprise_id = MetaDataUtils.getAppMetaDataString(getActivity(), "enterprise_id", "").replaceFirst("_", "");
		// Both IDs are needed to preset the form; with only one of them nothing is stored and the
		// account field stays editable.
		if (!account_id.isEmpty() && !enterprise_id.isEmpty()) {
			mInterfacePref.edit().accountID().put(account_id).enterpriseID().put(enterprise_id).apply();
			mAccountIDView.setText(account_id);
			mAccountIDView.setEnabled(false);
		}
		// The contact-sales link is hidden unless show_sales_tel is present and true.
		if(MetaDataUtils.getAppMetaDataBoolean(getActivity(), "show_sales_tel", false)) {
		    mContactSalesView.setVisibility(View.VISIBLE);
		}
		else {
		    mContactSalesView.setVisibility(View.GONE);
		}
		
	}

	@FocusChange({ R.id.edittext_acount_id, R.id.edittext_tel })
	protected void getAPIAddress(View view, boolean hasFocus) {
		// The lookup runs when the editable account field loses focus, or, when that field is
		// locked by preset meta-data, whenever either field gains focus.
		boolean check = false;
		if (view.getId() == R.id.edittext_acount_id && !hasFocus) check = true;
		else if (!mAccountIDView.isEnabled() && hasFocus) check = true;

		if (check) {
			showProgress(true, R.string.main_getting_api_address);
			// Callbacks in order: on success check whether this device is already known, on a bad
			// account ID flag the field, otherwise just hide the progress.
			mApp.getAPIAddressProgress(mAccountIDView.getText().toString(), new Runnable() {
				@Override
				public void run() {
					checkDevice();
				}
			}, new Runnable() {
				@Override
				public void run() {
					wrongAccountID();
					showProgress(false, null);
				}
			}, new Runnable() {
				@Override
				public void run() {
					showProgress(false, null);
				}
			});
		}
	}
	
    
    @AfterTextChange(R.id.edittext_activation_code)
    protected void setRegButtonState(Editable s) {
        // The register button works only with a non-empty code; onOKButtonClicked relies on this
        // because it does not check the code itself.
        mRegView.setEnabled(s.length()  > 0);
    }
	
    @AfterTextChange(R.id.edittext_tel)
    protected void setGetCodeButtonState(Editable s) {
        // The code button follows the phone field and is enabled only while PatternUtils accepts
        // the text as a mobile number.
        mGetCodeView.setEnabled(PatternUtils.isMobile(s.toString()));
    }
    
    @Click(R.id.textview_contact_sales)
    protected void webView() {
        DiscoverActivity_.intent(getActivity()).start();
    }
    
	@Click(R.id.button_get_validation_code)
	protected void onGetValidationCodeClicked(final View view) {
		// focusView is cleared so that only the filters below can set it; a non-null value after
		// them means some input failed, and the request is dropped with focus moved there.
		focusView = null;
		// A locked account field holds a preset ID, so it is not checked.
		if (mAccountIDView.isEnabled())
			filterEmptyInput(mAccountIDView, getSupportString(R.string.main_register_account_id_empty));
		filterEmptyInput(mTelView, getSupportString(R.string.main_register_tel_empty));
		filterInput(mTelView, getSupportString(R.string.main_register_tel_wrong), new InputFilter() {
			@Override
			public boolean filter(EditText editText) {
				return !PatternUtils.isMobile(editText.getText().toString());
			}
		});

		if (focusView != null) {
			focusView.requestFocus();
			return;
		}

		showProgress(true, R.string.main_getting_validation_code, view);
		// The address is resolved again before the request, so the request uses the account ID
		// typed most recently.
		mApp.getAPIAddressProgress(mAccountIDView.getText().toString(), new Runnable() {
			@Override
			public void run() {
				// No shop ID is sent on the first request; the server may answer with a list of
				// shops instead of a code.
				getValidationCodeProgress(mGetCodeView, null);
			}
		}, new Runnable() {
			@Override
			public void run() {
				wrongAccountID();
				showProgress(false, null, view);
			}
		}, new Runnable() {
			@Override
			public void run() {
				showProgress(false, null, view);
			}
		});
	}

	@Click(R.id.button_ok)
	protected void onOKButtonClicked(final View view) {
		focusView = null;
		if (mAccountIDView.isEnabled())
			filterEmptyInput(mAccountIDView, getSupportString(R.string.main_register_account_id_empty));
		filterEmptyInput(mTelView, getSupportString(R.string.main_register_tel_empty));

		if (focusView != null) {
			focusView.requestFocus();
			return;
		}

		showProgress(true, R.string.main_registering, view);
		// Registration runs only after a fresh address lookup for the current account ID succeeds.
		mApp.getAPIAddressProgress(mAccountIDView.getText().toString(), new Runnable() {
			@Override
			public void run() {
				registerShopProgress(mRegView);
			}
		}, new Runnable() {
			@Override
			public void run() {
				wrongAccountID();
				showProgress(false, null, view);
			}
		}, new Runnable() {
			@Override
			public void run() {
				showProgress(false, null, view);
			}
		});
	}

	/**
	 * Marks the account field invalid and focuses it; the UI thread annotation lets the lookup
	 * callbacks call it from any thread.
	 */
	@UiThread
	protected void wrongAccountID() {
		mAccountIDView.setError(getText(R.string.main_register_account_id_invalid));
		mAccountIDView.requestFocus();
	}

	/**
	 * Asks the server whether this device UID is already known for the stored enterprise and
	 * account. A non-empty pin_code means it is: the pin is saved, shop info is fetched, and the
	 * user is asked to confirm that shop. Every other outcome hides the progress, and a failed
	 * shop lookup clears the saved pin again.
	 */
	@Background
	protected void checkDevice() {
		try {
			CommonResult commonResult = mWebClientHelper.create("shop/check-device")
			        .put("enterprise_id", mInterfacePref.enterpriseID().get())
			        .put("account_id", mInterfacePref.accountID().get())
			        .put("device_UID", mDeviceInformation.getDeviceID()).doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK") && !TextUtils.isEmpty(commonResult.getData().optString("pin_code"))) {
				mInterfacePref.edit().pinCode().put(commonResult.getData().optString("pin_code")).apply();
				final CommonResult shopInfoResult = mWebClientHelper.create("shop/get-shop-info").doPost();
				if (TextUtils.equals(shopInfoResult.getStatus(), "OK")) {
					// Confirming stores the shop name, the address and the typed phone as
					// username, then hands over to MainActivity; declining wipes the pin.
					showMessage(getString(R.string.main_getting_history_device, shopInfoResult.getData().optString("shop_name")), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mInterfacePref.edit().shopName().put(shopInfoResult.getData().optString("shop_name")).shopAddress().put(shopInfoResult.getData().optString("address")).apply();
							mAppPref.edit().username().put(mTelView.getText().toString()).apply();
							if (getActivity() instanceof MainActivity) {
								((MainActivity) getActivity()).mainShopInfoFinished();
							}
						}
					}, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialogInterface, int i) {
				            mInterfacePref.edit().pinCode().put("").apply();
				            showProgress(false, null);
				        }
				    });
				}
				else {
					mInterfacePref.edit().pinCode().put("").apply();
					showProgress(false, null);
				}
			} else {
				showProgress(false, null);
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "loadShopInfo Exception", ex);
			showProgress(false, ex.getMessage());
		}
	}

	@Background
	protected void getValidationCodeProgress(View view, String shop_id) {
		try {
			CommonResult commonResult = mWebClientHelper.create("shop/get-validation-code")
					.put("enterprise_id", mInterfacePref.enterpriseID().get())
					.put("account_id", mInterfacePref.accountID().get())
					.put("login_user_id", mTelView.getText().toString())
					.put("shop_id", shop_id)
					.doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				if (commonResult.isDataAJsonArray()) {
					showShopList(view, commonResult.getDataArray());
				} else {
					showProgress(false, R.string.main_got_validation_code);
					countDown();
					// Kept for registerShopProgress, which sends it as shop_id.
					mShopID = commonResult.getData().optString("shop_id");
					setActivationCode(commonResult.getData().optString("validation_code"));
				}
			} else {
				showProgress(false, commonResult.getErrorMsg(), view);
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "getValidationCodeProgress Exception", ex);
			showProgress(false, ex.getMessage(), view);
		}
	}

	@UiThread
	protected void showShopList(final View view, final JSONArray shops) {
		showProgress(false, null);

		// Names are collected in array order, so picker index i maps straight back to
		// shops.optJSONObject(i).
		String[] shop_names = new String[shops.length()];
		for (int i = 0; i < shops.length(); i++) {
			JSONObject shopJson = shops.optJSONObject(i);
			shop_names[i] = shopJson.optString("shop_name");
		}
		new AlertDialog.Builder(getActivity())
            .setCancelable(true)
            .setItems(shop_names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showProgress(true, R.string.main_getting_validation_code, view);
                    JSONObject shopJson = shops.optJSONObject(i);
                    mShopID = shopJson.optString("shop_id");
                    getValidationCodeProgress(view, mShopID);
                }
            }).show();
	}

	@UiThread
	protected void setActivationCode(String code) {
	}

	@Background
	protected void registerShopProgress(View view) {
		// The typed code is saved to preferences before the request, so it is kept even if
		// registration fails.
		mInterfacePref.edit().activationCode().put(mActivationCodeView.getText().toString()).apply();
		try {
			CommonResult commonResult = mWebClientHelper.create("shop/register-device")
					.put("enterprise_id", mInterfacePref.enterpriseID().get())
					.put("account_id", mInterfacePref.accountID().get())
					.put("login_user_id", mTelView.getText().toString())
					.put("validation_code", mActivationCodeView.getText().toString())
					.put("device_platform", 1)
					.put("shop_id", mShopID)
					.put("device_model", Build.MODEL)
					.put("device_UID", mDeviceInformation.getDeviceID())
					.put("extra_detail", mDeviceInformation.getDeviceInfo())
					.put("app_info", mDeviceInformation.getAppInfo())
					.doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				mInterfacePref.edit().pinCode().put(commonResult.getData().optString("pin_code")).apply();
				mAppPref.edit().username().put(mTelView.getText().toString()).apply();
				// Cancelling the countDown task with interruption makes its sleep throw, which
				// ends the loop.
				BackgroundExecutor.cancelAll("countDown", true);
				showProgress(false, null);
				if (getActivity() instanceof MainActivity) {
					((MainActivity) getActivity()).mainRegisterFinished();
				}
			} else {
				showProgress(false, commonResult.getErrorMsg(), view);
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "registerShopProgress Exception", ex);
			showProgress(false, ex.getMessage(), view);
		}
	}

	@Background(id = "countDown")
	protected void countDown() {
		// i-- > 0 tests before decrementing, so starting from 60 the ticks show 59 down to 0, one
		// second apart, about a minute in all.
		int i = 60;
		while (i-- > 0) {
			setGetCodeCountDownText(i);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	@UiThread
	protected void setGetCodeCountDownText(int i) {
	    // Any RuntimeException while updating the button, for example when a tick arrives after
	    // the fragment is detached, is ignored.
	    try {
	        mGetCodeView.setText(getString(R.string.validate_phone_count_down, i));
	        // The last tick, 0, replaces the countdown text with the normal label and re-enables
	        // the button.
	        if (i == 0) {
	            mGetCodeView.setText(R.string.main_get_validation_code_button);
	            mGetCodeView.setEnabled(true);
	        }
        } catch (RuntimeException e) {
        }
	    
	}

}
