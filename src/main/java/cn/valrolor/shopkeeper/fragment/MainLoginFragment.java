/*
 * Drives the login screen. On creation it prefills the saved username and, if remembered within
 * five days, the password. When online, it shows progress and pulls the shop's user list into the
 * local database, then caches three help pages, then hides the progress. The login button checks
 * credentials against the local database only and records the login and remember-password state.
 * Online, it then syncs bulletins, and every bulletin outcome except an unavailable shop ends in
 * syncBulletinFinished, which notifies MainActivity. Each path that shows progress has a later
 * step that hides it.
 */
package cn.valrolor.shopkeeper.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.valrolor.shopkeeper.MainActivity;
import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.database.bean.ShopUserInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.PushPref_;
import cn.valrolor.shopkeeper.util.DeviceInformation;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.NetConnectHelper;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.communication.WebClient;
import com.pridevel.component.BaseFragment;

import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;

@EFragment(R.layout.fragment_main_login)
public class MainLoginFragment extends BaseFragment {
	@App MainApplication mApp;
	@Bean DeviceInformation mDeviceInformation;
	@Bean SQLiteHelper mSQLiteHelper;
	@Bean WebClientHelper mWebClientHelper;
	@Pref AppPref_ mAppPref;
	@Pref HelpPref_ mHelpPref;
	@Pref InterfacePref_ mInterfacePref;
	@Pref PushPref_ mPushPref;

	@ViewById(R.id.edittext_username) protected EditText mUsernameView;
	@ViewById(R.id.edittext_password) protected EditText mPasswordView;
	@ViewById(R.id.checkbox_remember_password) protected CheckBox mRemenberPasswordView;

	@AfterViews
	protected void afterViews() {
		mUsernameView.setText(mAppPref.username().get());
		// A positive rememberPasswordTime means "remember" was ticked. The password is restored
		// only within 432000000 ms (five days), so a stamp six days old ticks the box but leaves
		// the password empty.
		if (mAppPref.rememberPasswordTime().get() > 0) {
			mRemenberPasswordView.setChecked(true);
			if (System.currentTimeMillis() - mAppPref.rememberPasswordTime().get() <= 432000000) {// 5 * 24 * 3600 * 1000
				mPasswordView.setText(mAppPref.password().get());
			}
		}

		if (NetConnectHelper.isNetworkAvailable(getActivity())) {
			showProgress(true, R.string.loading);

			syncUsers();
		}
	}

	@Background
	protected void syncUsers() {
		try {
			// A user entry that fails to parse is skipped. The database sync runs only when the
			// server sends at least one user. Each user is stamped with this shop's ID and an
			// empty identification number.
			CommonResult commonResult = mWebClientHelper.create("shop/get-shop-user").doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				JSONArray users = commonResult.getDataArray();
				if (users != null && users.length() > 0) {
					ArrayList<ShopUserInfo> shopUsers = new ArrayList<ShopUserInfo>();
					for (int i = 0; i < users.length(); i++) {
						try {
							ShopUserInfo shopUser = new ShopUserInfo().parseJSON(users.getJSONObject(i));
							shopUser.setShopID(mInterfacePref.shopID().get());
							shopUser.setIdentificationNum("");
							shopUsers.add(shopUser);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mSQLiteHelper.syncShopUser(shopUsers);
				}

				// cacheHelp hides the progress indicator, so it is called on both the OK and the
				// generic-failure paths.
				cacheHelp();
			} else if (WebClientHelper.isShopUnavailable(commonResult)) {
				showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.unBindShop();
						mApp.restart(getActivity());
					}
				});
				// An unavailable shop skips the help cache, so progress must be hidden here.
				showProgress(false, null);
			} else {
				cacheHelp();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "syncUsers Exception", e);

			showProgress(false, null);
		}
	}

	@Background
	protected void cacheHelp() {
		// Each of the three GETs uses a 3000 ms timeout. A page is stored only when non-empty, so
		// a failed fetch keeps the earlier cached copy. An exception skips the remaining pages,
		// but progress is still hidden.
		int timeout = 3000;

		try {
			String url = "http://" + mInterfacePref.serverUrl().get();
			url += FileDirUtils.getRemoteHelpDir(getActivity());

			String str = new WebClient(timeout).doGet(url + "user_guide.html");
			if (!TextUtils.isEmpty(str)) {
				mHelpPref.edit().instruction().put(str).apply();
			}

			str = new WebClient(timeout).doGet(url + "contact.html");
			if (!TextUtils.isEmpty(str)) {
				mHelpPref.edit().contact().put(str).apply();
			}

			str = new WebClient(timeout).doGet(url + "order_rule.html");
			if (!TextUtils.isEmpty(str)) {
				mHelpPref.edit().orderRule().put(str).apply();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "cacheHelp Exception", e);
		}

		showProgress(false, null);
	}

	@Click(R.id.button_login)
	protected void onLogin(final View v) {
		// Disabling the button blocks repeated taps. It is re-enabled only on the failure
		// branches, since success leaves this screen.
		v.setEnabled(false);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// A positive count leads to a credential check, a negative count means the database is not
		// ready, and zero means the shop has no users.
		final int userCountResult = mSQLiteHelper.getUserCount();
		if (userCountResult > 0) {
			// A positive result is the matched user's ID; anything else counts as a failed login.
			final int userID = mSQLiteHelper.checkLogin(mUsernameView.getText().toString(), mPasswordView.getText().toString());
			if (userID > 0) {
				mAppPref.edit().loginTime().put(new Date().getTime()).loginUserID().put(userID).loginUserName().put(mUsernameView.getText().toString()).apply();
				if (mRemenberPasswordView.isChecked()) {
					mAppPref.edit().username().put(mUsernameView.getText().toString()).password().put(mPasswordView.getText().toString()).apply();
					// The stamp is renewed only once it is older than five days (or zero).
					// Remembered on day 0, a login on day 3 keeps the day-0 stamp, while a login
					// on day 6 resets it.
					if (System.currentTimeMillis() - mAppPref.rememberPasswordTime().get() > 432000000) {// 5 * 24 * 3600 * 1000
						mAppPref.edit().rememberPasswordTime().put(System.currentTimeMillis()).apply();
					}
				} else {
					// Unticking keeps the username but clears the password and the stamp, so
					// afterViews leaves the box unticked.
					mAppPref.edit().username().put(mUsernameView.getText().toString()).password().put("").rememberPasswordTime().put(0l).apply();
				}

				if (NetConnectHelper.isNetworkAvailable(getActivity())) {
					showProgress(true, R.string.loading);

					sendLoginLog();

					syncBulletin();
				} else {
					// Offline logins skip the server calls and go straight to the finishing step.
					syncBulletinFinished();
				}
			} else {
				v.setEnabled(true);
				showMessage(R.string.main_login_failed);
			}
		} else if (userCountResult < 0) {
			v.setEnabled(true);
			showMessage(R.string.main_login_db_not_prepared);
		} else {
			v.setEnabled(true);
			showMessage(R.string.main_login_no_shop_user);
		}
	}

	@Background
	protected void sendLoginLog() {
	}

	@Background
	protected void syncBulletin() {
		try {
			// Defaults to the formatted epoch so the server returns every bulletin. With stored
			// bulletins, it sends the published time of the first entry that
			// getBulletinInfo(false) returns.
			String afterTime = Formatter.dateTime.format(new Date(0));
			ArrayList<BulletinInfo> bulletins = mSQLiteHelper.getBulletinInfo(false);
			if (bulletins.size() > 0) {
				afterTime = bulletins.get(0).getPublished();
			}
			CommonResult commonResult = mWebClientHelper.create("announcement/get-announcement-info").
					put("after_time", afterTime).
					doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				mSQLiteHelper.syncBulletin(commonResult.getDataArray());

				syncBulletinFinished();
			} else if (WebClientHelper.isShopUnavailable(commonResult)) {
				showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.unBindShop();
						mApp.restart(getActivity());
					}
				});
				showProgress(false, null);
			} else {
				// Other errors show the server message after a prefix, and dismissing it still
				// finishes login, so a bulletin failure does not block entry.
				showMessage(getSupportString(R.string.main_login_get_bulletin_failed) + commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						syncBulletinFinished();
					}
				});
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "syncBulletin Exception", e);

			// An exception is handled the same way: its message is shown, and dismissing it
			// continues to the finishing step.
			showMessage(e.getMessage(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					syncBulletinFinished();
				}
			});
		}
	}

	/**
	 * Called inline from onLogin when offline and posted from the background sync otherwise. It
	 * hides progress, then notifies the MainActivity host if present.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void syncBulletinFinished() {
		showProgress(false, null);

		if (getActivity() instanceof MainActivity) {
			((MainActivity)getActivity()).mainLoginFinished();
		}
	}
}
