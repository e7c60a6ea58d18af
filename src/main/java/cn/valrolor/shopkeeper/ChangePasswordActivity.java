/*
 * Lets the logged-in user change their password. btnOk checks the three fields on the UI thread,
 * copies the old and new password into fields, shows progress and calls changePassword, which runs
 * in the background and posts both values to shop/change-password. An OK status updates the local
 * ShopUser row and any remembered password, then shows a success dialog that closes the screen. A
 * shop-unavailable result unbinds the shop and restarts the app, and any other failure ends the
 * progress with an error text.
 */
package cn.valrolor.shopkeeper;

import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseActivity;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Changes the logged-in shop user's password on the server. On success the local ShopUser copy
 * takes the new password, so the next (local) login accepts it, and a remembered password is
 * replaced too.
 */
@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Registered in afterInject and unregistered in onDestroy, so the application tracks this
	 * screen only while it is alive.
	 */
	@App
	MainApplication mApp;

	@Pref
	AppPref_ mAppPref;

	@Bean
	WebClientHelper mWebClientHelper;
	@Bean
	SQLiteHelper mSQLiteHelper;

	@ViewById(R.id.topbar)
	Topbar mTopbar;
	@ViewById(R.id.edittext_old_password)
	EditText mOldPasswordView;
	@ViewById(R.id.edittext_new_password)
	EditText mNewPasswordView;
	@ViewById(R.id.edittext_repeat_password)
	EditText mRepeatPasswordView;

	/**
	 * Copies taken on the UI thread in btnOk, so the background request never reads the EditText
	 * views.
	 */
	private String oldPasswordStr;
	private String newPasswordStr;

	@AfterInject
	protected void afterInject() {
		mApp.registerActivity(this);
	}

	@AfterViews
	protected void afterViews() {
		mTopbar.setTitle(R.string.change_password_title);
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	@Click(R.id.button_status_ok)
	protected void btnOk() {
		// Cleared first; after the checks a non-null focusView marks a field to focus instead of
		// submitting.
		focusView = null;
		filterEmptyInput(mOldPasswordView, getString(R.string.change_password_error_old_empty));
		filterEmptyInput(mNewPasswordView, getString(R.string.change_password_error_new_empty));
		filterEmptyInput(mRepeatPasswordView, getString(R.string.change_password_error_repeat_empty));
		// The match check runs only when no field was flagged yet, so at most one message points
		// at the repeat field.
		if (focusView == null && !TextUtils.equals(mNewPasswordView.getText().toString(), mRepeatPasswordView.getText().toString())) {
			mRepeatPasswordView.setError(getString(R.string.change_password_error_not_same));
			focusView = mRepeatPasswordView;
		}

		if (focusView != null) {
			focusView.requestFocus();
		} else {
			oldPasswordStr = mOldPasswordView.getText().toString();
			newPasswordStr = mNewPasswordView.getText().toString();
			// Progress is shown before the background call starts; every branch of changePassword
			// hides it again.
			showProgress(true, R.string.change_password_processing);
			changePassword();
		}
	}

	@Background
	protected void changePassword() {
		try {
			CommonResult commonResult = mWebClientHelper.create("shop/change-password")
					.put("old_password", oldPasswordStr)
					.put("new_password", newPasswordStr)
					.doPost();
			// Only the exact status "OK" counts as success; anything else falls to the two error
			// branches.
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				// changePassword selects by name: the logged-in user's row is found by its id.
				Cursor user = mSQLiteHelper.getReadableDatabase().rawQuery("select name from ShopUser where id=?",
						new String[] { String.valueOf(mAppPref.loginUserID().get()) });
				// With no local row the server change still stands and success is still shown,
				// only the local copy stays old.
				if (user.moveToFirst()) {
					mSQLiteHelper.changePassword(user.getString(0), newPasswordStr);
				}
				user.close();
				// A remembered password is overwritten only when rememberPasswordTime is above
				// zero, so nothing is stored for users who did not ask for it.
				if (mAppPref.rememberPasswordTime().get() > 0) {
					mAppPref.edit().password().put(newPasswordStr).apply();
				}
				showProgress(false, null);
				showMessage(R.string.change_password_success, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			} else if (WebClientHelper.isShopUnavailable(commonResult)) {
				// The dialog's button unbinds the shop and restarts the app, so the user cannot
				// stay in a shop the server no longer serves.
				showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.unBindShop();
						mApp.restart(ChangePasswordActivity.this);
					}
				});
				showProgress(false, null);
			} else {
				showProgress(false, commonResult.getErrorMsg());
			}
		} catch (Exception e) {
			// A network or parse exception ends the progress with the generic internet error.
			Log.e(getClass().getSimpleName(), "changePassword Exception", e);
			showProgress(false, R.string.internet_error);
		}
	}
}
