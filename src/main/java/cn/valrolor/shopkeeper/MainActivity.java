/*
 * Hosts the startup flow as a chain of fragments in R.id.container. The chain runs from loading to
 * registration (while no PIN code is stored), then shop info (while no shop name is stored), then
 * an app-settings fetch, login, and finally the main screen. Each Finished method swaps in the
 * next fragment and records it in currentFragment. currentFragment survives configuration changes,
 * and onResume re-attaches it, so the user stays on the same step. The settings step runs in the
 * background, saves server settings into SettingPref and downloads the loading-page and logo
 * images before moving to login.
 */
package cn.valrolor.shopkeeper;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.fragment.MainFragment_;
import cn.valrolor.shopkeeper.fragment.MainLoadingFragment_;
import cn.valrolor.shopkeeper.fragment.MainLoginFragment_;
import cn.valrolor.shopkeeper.fragment.MainRegisterFragment_;
import cn.valrolor.shopkeeper.fragment.MainShopInfoFragment_;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.trinea.android.common.util.FileUtils;

import com.pridevel.component.BaseFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
	@App
	protected MainApplication mApp;
	@Bean
	protected SQLiteHelper mSQLiteHelper;
	@Bean
	protected WebClientHelper mWebClientHelper;
	@Pref
	protected InterfacePref_ mInterfacePref;
	@Pref
	protected SettingPref_ mSettingPref;

	/**
	 * Kept across configuration changes; a fresh launch starts on the loading fragment.
	 */
	@NonConfigurationInstance
	protected Fragment currentFragment = new MainLoadingFragment_();

	@AfterInject
	protected void afterInject() {
		mApp.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, currentFragment).commit();
			if (currentFragment != null && currentFragment instanceof MainLoadingFragment_) {
			}
		} catch (Exception e) {
			// If re-attaching the fragment fails, the whole app is restarted through mApp.restart.
			Log.e(getClass().getSimpleName(), "onResume Exception", e);
			mApp.restart(this);
		}
	}

	/**
	 * REUSE runs the body directly when already on the UI thread and posts it otherwise. A stored
	 * PIN with an empty shop name skips registration; with both stored, it goes straight to the
	 * settings fetch.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void mainLoadingFinished() {
		if (TextUtils.isEmpty(mInterfacePref.pinCode().get())) {
			try {
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container,
								currentFragment = new MainRegisterFragment_())
						.commit();
			} catch (IllegalStateException e) {
				// The commit throws IllegalStateException once the activity state is saved; the
				// error is only printed and the fragment stays as it was.
				e.printStackTrace();
			}
		} else if (TextUtils.isEmpty(mInterfacePref.shopName().get())) {
			mainRegisterFinished();
		} else {
			mainShopInfoFinished();
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void mainRegisterFinished() {
		try {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
							currentFragment = new MainShopInfoFragment_())
					.commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Background
	public void mainShopInfoFinished() {
		
		try {
			CommonResult result = mWebClientHelper
					.create("shop/get-app-setting")
					.doPost();
			// A non-OK status or any exception still ends at the login screen through
			// onGetAppSettingFailed.
			if (TextUtils.equals(result.getStatus(), "OK")) {
				// 保存应用设置
				JSONObject setting = result.getData();
				// Missing keys fall back to the optString and optInt defaults (empty string and
				// 0), so a missing material_image stores false. If app_price_setting is absent,
				// optJSONObject returns null and the chained call throws before apply. The outer
				// catch then sends the user to login with no new settings saved.
				mSettingPref
						.edit()
						.shopCustomName()
						.put(setting.optString("shop_custom_name"))
						.agentCustomName()
						.put(setting.optString("agent_custom_name"))
						.orderMethod().put(setting.optInt("order_method"))
						.orderStart()
						.put(setting.optString("order_start"))
						.orderEnd()
						.put(setting.optString("order_end"))
						.showMaterialImage()
						.put(setting.optInt("material_image") == 1)
						.showPrice()
						.put(setting.optJSONObject("app_price_setting")
									.optInt("show_price") == 1)
						.showTotal()
						.put(setting.optJSONObject("app_price_setting")
								.optInt("show_total") == 1)
						.priceAlertMin()
						.put(setting.optInt("app_price_alert_min"))
						.priceAlertMax()
						.put(setting.optInt("app_price_alert_max"))
						.loadingPage()
						.put(setting.optString("app_loading_page"))
						.titleLogo()
						.put(setting.optString("app_title_logo"))
						.wechatAppId()
						.put(setting.optString("wechat_app_id"))
						.wechatAppSecret()
						.put(setting.optString("wechat_app_secret"))
						.wechatMchId()
						.put(setting.optString("wechat_mch_id"))
						.wechatAppKey()
						.put(setting.optString("wechat_app_key"))
						.app_pay()
						.put(setting.optString("app_pay"))
						.show_price_to_shop().put(setting.optInt("show_price_to_shop")==1)
						.order_detail_memo().put(setting.optInt("order_detail_memo")==1)
						.apply();

				// Base download URL made of the server, enterprise ID and account ID path
				// segments; each stored image file name is appended to it.
				String url = "http://"
						+ mInterfacePref.serverUrl().get()
						+ "/upload/images/"
						+ mInterfacePref.enterpriseID().get()
						+ "/"
						+ mInterfacePref.accountID().get()
						+ "/";
				// 下载加载图
				if (!TextUtils.isEmpty(mSettingPref.loadingPage().get())) {
					try {
						// Each download has its own catch, so a failed loading image does not stop
						// the logo download or the move to login.
						String filePath = resolveImageFilePath(mSettingPref
								.loadingPage().get());
						URL mURL = new URL(url
								+ mSettingPref.loadingPage().get());
						HttpURLConnection conn = (HttpURLConnection) mURL
								.openConnection();
						conn.setRequestMethod("GET");
						// Only the connect timeout is set; reading the body uses the connection's
						// default.
						conn.setConnectTimeout(5000);
						InputStream inStream = conn.getInputStream();
						FileUtils
								.writeFile(filePath,
										inStream);
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 下载logo
				if (!TextUtils.isEmpty(mSettingPref.titleLogo().get())) {
					try {
						String filePath = resolveImageFilePath(mSettingPref
								.titleLogo().get());
						URL mURL = new URL(url
								+ mSettingPref.titleLogo().get());
						HttpURLConnection conn = (HttpURLConnection) mURL
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(5000);
						InputStream inStream = conn.getInputStream();
						FileUtils
								.writeFile(filePath,
										inStream);
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				toLogin();//登陆
			} else {
				onGetAppSettingFailed();
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "getAPIAddressProgress Exception",
					e);
			onGetAppSettingFailed();
		}
		showProgress(false, null);
	}
	/**
	 * Joins the name onto the app's external storage base directory and rejects it unless its
	 * canonical path stays inside that directory. For example, "a.png" resolves to base/a.png and
	 * passes, while "../a.png" resolves above base and throws IOException. The download's catch
	 * then skips that image.
	 */
	private String resolveImageFilePath(String name) throws IOException {
		String baseDir = Environment.getExternalStorageDirectory()
				+ FileDirUtils.getBaseDir(this);
		String filePath = baseDir + name;
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(filePath).getCanonicalPath();
		if (!targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return filePath;
	}
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void onGetAppSettingFailed() {
		// Failure still proceeds to login; values already stored in SettingPref are left as they
		// were.
		toLogin();
	}
	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void toLogin() {
		try {
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container,
					currentFragment = new MainLoginFragment_())
					.commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Switches to the main screen. When the local count of unread bulletins is above zero, it then
	 * opens BulletinActivity for unread bulletins only, without its list.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void mainLoginFinished() {
		try {
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.container,
					currentFragment = new MainFragment_())
					.commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// 判断未读公告，若有则显示
		if (mSQLiteHelper.getUnreadBulletinCount() > 0) {
			Log.e("bulletin","有未读公告");
			BulletinActivity_.intent(this)
					.extraOnlyUnread(true)
					.extraShowList(false)
					.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is intercepted on every step of the flow: confirming calls mApp.quit, and cancel
		// only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.comfirm_back_title)
				.setMessage(R.string.comfirm_back_message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mApp.quit();
							}
						})
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
