/*
 * Builds a CollectNewOrderAdapter without annotation-driven injection, filling its context,
 * preference and database fields from a given Context. Each getInstance_ call returns a new
 * adapter. rebind swaps the Context and rebuilds all of these fields on the existing adapter.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;

public final class CollectNewOrderAdapter_
    extends CollectNewOrderAdapter
{

    private Context context_;

    private CollectNewOrderAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static CollectNewOrderAdapter_ getInstance_(Context context) {
        return new CollectNewOrderAdapter_(context);
    }

    private void init_() {
        mHelpPref = new HelpPref_(context_);
        mInterfacePref = new InterfacePref_(context_);
        mSettingPref = new SettingPref_(context_);
        mSQLiteHelper = SQLiteHelper_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
