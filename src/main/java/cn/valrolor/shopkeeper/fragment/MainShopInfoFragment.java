/*
 * Shows the shop bound to this device. On start it fetches shop info in the background, caches the
 * shop name, address, balance and user contact in preferences, and fills the form from those
 * cached values. If the server reports the shop unavailable, the user is told, and dismissing the
 * message unbinds the shop and restarts the app. The OK button hands control back to a
 * MainActivity host.
 */
package cn.valrolor.shopkeeper.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import cn.valrolor.shopkeeper.MainActivity;
import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.DeviceInformation;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EFragment(R.layout.fragment_main_shop_info)
public class MainShopInfoFragment extends BaseFragment {
	@ViewById(R.id.edittext_name)
	EditText mNameView;
	@ViewById(R.id.edittext_address)
	EditText mAddressView;
	@ViewById(R.id.edittext_tel)
	EditText mTelView;

	@Pref
	AppPref_ mAppPref;
	@Pref
	InterfacePref_ mInterfacePref;
	@App
	MainApplication mApp;

	@Bean
	WebClientHelper mWebClientHelper;
	@Bean
	DeviceInformation mDeviceInformation;

	@AfterViews
	protected void afterViews() {
		// Progress is shown before the fetch, and every branch of loadShopInfo, the exception path
		// included, hides it again.
		showProgress(true, R.string.loading);
		loadShopInfo();
	}

	@Background
	protected void loadShopInfo() {
		try {
			final CommonResult commonResult = mWebClientHelper.create("shop/get-shop-info").doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				// getJSONObject throws if the reply has no user object; the catch below then hides
				// the progress and shows the exception message.
				JSONObject userJsonObject = commonResult.getData().getJSONObject("user");
				mInterfacePref.edit().shopName().put(commonResult.getData().optString("shop_name"))
					.shopAddress().put(commonResult.getData().optString("address"))
					.balance().put(commonResult.getData().optString("balance"))
					.userName().put(userJsonObject.optString("name"))
					.userTel().put(userJsonObject.optString("tel"))
					.apply();
				// Values are read back from the preferences.
				loadedShopInfo(mInterfacePref.shopName().get(), mInterfacePref.shopAddress().get(), mInterfacePref.userTel().get());
			} else if (WebClientHelper.isShopUnavailable(commonResult)) {
				// Only the dialog button unbinds and restarts; the progress is hidden at once,
				// without waiting for the dialog.
				showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.unBindShop();
						mApp.restart(getActivity());
					}
				});
				showProgress(false, null);
			} else {
				showProgress(false, commonResult.getErrorMsg());
			}
		} catch (Exception ex) {
			Log.e(getClass().getSimpleName(), "loadShopInfo Exception", ex);
			showProgress(false, ex.getMessage());
		}
	}

	@UiThread
	protected void loadedShopInfo(String shop_name, String shop_address, String shop_tel) {
		mNameView.setText(shop_name);
		mAddressView.setText(shop_address);
		mTelView.setText(shop_tel);
		showProgress(false, null);
	}

	@Click(R.id.button_ok)
	protected void shopInfoOK() {
		// Only a MainActivity host is notified; under any other host the click does nothing, not
		// even show progress.
		if (this.getActivity() instanceof MainActivity) {
			showProgress(true, R.string.loading);
			((MainActivity) getActivity()).mainShopInfoFinished();
		}
	}

}
