/*
 * Fills the annotated fields of the adapter: it creates the three preference wrappers and fetches
 * the database helper for the given context. getInstance_ builds a new adapter on every call, and
 * rebind swaps the context and repeats the same injection.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;

public final class SearchNewOrderAdapter_ extends SearchNewOrderAdapter {

	private Context context_;

	private SearchNewOrderAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static SearchNewOrderAdapter_ getInstance_(Context context) {
		return new SearchNewOrderAdapter_(context);
	}

	private void init_() {
		mInterfacePref = new InterfacePref_(context_);
		mHelpPref = new HelpPref_(context_);
		mSettingPref = new SettingPref_(context_);
		mSQLiteHelper = SQLiteHelper_.getInstance_(context_);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}

}
