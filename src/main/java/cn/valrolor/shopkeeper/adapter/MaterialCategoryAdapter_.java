/*
 * Creates a MaterialCategoryAdapter whose Context and NewOrderIndex are set from a given Context.
 * Each getInstance_ call builds a new adapter. rebind replaces the Context and fetches the index
 * again.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;

import cn.valrolor.shopkeeper.cache.NewOrderIndex_;

public final class MaterialCategoryAdapter_
    extends MaterialCategoryAdapter
{

    private Context context_;

    private MaterialCategoryAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static MaterialCategoryAdapter_ getInstance_(Context context) {
        return new MaterialCategoryAdapter_(context);
    }

    private void init_() {
        mOrderIndex = NewOrderIndex_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
