package cn.valrolor.shopkeeper.adapter;

import android.content.Context;

/**
 * Supplies an ImagesAdapter with its root context. Every call returns a new adapter; none is
 * shared.
 */
public final class ImagesAdapter_
    extends ImagesAdapter
{

    private Context context_;

    private ImagesAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ImagesAdapter_ getInstance_(Context context) {
        return new ImagesAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

}
