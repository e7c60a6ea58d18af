package cn.valrolor.shopkeeper;

import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseActivity;
import com.pridevel.view.ProgressWebView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * "Discover" / contact-sales page: the server's help page family with page_name=discover, shown in
 * a ProgressWebView. It is opened from the home menu and from the registration screen, so it needs
 * no login.
 */
@EActivity(R.layout.activity_discover)
public class DiscoverActivity extends BaseActivity {
	@App
	protected MainApplication mApp;

	@ViewById(R.id.topbar)
	protected Topbar mTopbar;
	@ViewById(R.id.webview)
	protected ProgressWebView mWebView;

	@Pref
	InterfacePref_ mInterfacePref;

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
		mTopbar.setTitle(R.string.discover_title);
		String url = "http://" + mInterfacePref.serverUrl().get()
				+ "/help/get-help-html?"
				+ "account_id=" + mInterfacePref.accountID().get()
				+ "&page_name=discover";
		mWebView.loadUrl(url);
	}
}
