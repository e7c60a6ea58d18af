/*
 * Creates a NewOrderAdapter with its Context, its three preference holders and the NewOrderIndex
 * filled from a given Context. getInstance_ returns a new adapter every time. rebind keeps the
 * adapter but replaces the Context and rebuilds these fields.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;

import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;

public final class NewOrderAdapter_
    extends NewOrderAdapter
{

    private Context context_;

    private NewOrderAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static NewOrderAdapter_ getInstance_(Context context) {
        return new NewOrderAdapter_(context);
    }

    private void init_() {
        mSettingPref = new SettingPref_(context_);
        mHelpPref = new HelpPref_(context_);
        mInterfacePref = new InterfacePref_(context_);
        mOrderIndex = NewOrderIndex_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
