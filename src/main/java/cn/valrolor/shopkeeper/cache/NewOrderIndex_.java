/*
 * A lazily created process-wide singleton. The first getInstance_ call builds it on the
 * application context and injects the preferences and database helper, and every later call
 * returns that same object whatever context it is given. The view-change notifier is cleared while
 * the object is built and restored afterwards.
 */
package cn.valrolor.shopkeeper.cache;

import android.content.Context;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.HelpPref_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewOrderIndex_ extends NewOrderIndex {

	private static NewOrderIndex_ instance_;
	private Context context_;

	private NewOrderIndex_(Context context) {
		context_ = context;
	}

	public static NewOrderIndex_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
					.replaceNotifier(null);
			instance_ = new NewOrderIndex_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private void init_() {
		mHelpPref = new HelpPref_(context_);
		mAppPref = new AppPref_(context_);
		mSQLiteHelper = SQLiteHelper_.getInstance_(context_);
		context = context_;
	}

}
