/*
 * Shows one of three help pages in a web view: contact, order rules, or user guide. The page is
 * picked from the title resource passed as extraTitleResID. afterViews builds the page URL from
 * the stored server address and account ID and loads it live. refreshCache then fetches the same
 * URL in the background and stores the HTML under that page's preference key. If that fetch
 * throws, loadCachedDate shows the HTML saved by an earlier successful fetch.
 */
package cn.valrolor.shopkeeper;

import android.text.TextUtils;
import android.util.Log;

import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.communication.WebClient;
import com.pridevel.component.BaseActivity;
import com.pridevel.view.ProgressWebView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity {
	@App
	protected MainApplication mApp;

	@ViewById(R.id.topbar)
	protected Topbar mTopbar;
	@ViewById(R.id.webview)
	protected ProgressWebView mWebView;

	@Pref
	HelpPref_ mHelpPref;
	@Pref
	InterfacePref_ mInterfacePref;
	@Extra
	int extraTitleResID;

	private String mURL = "";

	@AfterInject
	protected void afterInject() {
		mApp.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	@AfterViews
	protected void afterViews() {
		mTopbar.setTitle(getString(extraTitleResID));
		mURL = "http://"+mInterfacePref.serverUrl().get()
				+"/help/get-help-html?"
				+"account_id="+mInterfacePref.accountID().get();
		// Any title other than contact or order rules falls back to page_name=user_guide, and the
		// same mapping picks the cache key below.
		switch (extraTitleResID) {
		case R.string.setting_contact:
			mURL += "&page_name=contact";
			break;
		case R.string.setting_order_rules:
			mURL += "&page_name=order_rule";
			break;
		default:
			mURL += "&page_name=user_guide";
			break;
		}
		Log.e("url", "url:"+mURL);
		mWebView.loadUrl(mURL);
		refreshCache();
	}

	@Background
	protected void refreshCache() {
		try {
			WebClient wc = new WebClient();
			String data = wc.doGet(mURL);
			// An empty response leaves the previously cached HTML untouched.
			if (!TextUtils.isEmpty(data)) {
				switch (extraTitleResID) {
				case R.string.setting_contact:
					mHelpPref.edit().contact().put(data).apply();
					break;
				case R.string.setting_order_rules:
					mHelpPref.edit().orderRule().put(data).apply();
					break;
				default:
					mHelpPref.edit().instruction().put(data).apply();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only an exception triggers the cached fallback; otherwise the live page loaded in
			// afterViews stays shown.
			loadCachedDate();
		}
	}

	@UiThread
	protected void loadCachedDate() {
		// This first read is always replaced by one of the switch branches below.
		String html = mHelpPref.instruction().get();
		switch (extraTitleResID) {
		case R.string.setting_contact:
			html = mHelpPref.contact().get();
			break;
		case R.string.setting_order_rules:
			html = mHelpPref.orderRule().get();
			break;
		default:
			html = mHelpPref.instruction().get();
			break;
		}
		mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}
}
