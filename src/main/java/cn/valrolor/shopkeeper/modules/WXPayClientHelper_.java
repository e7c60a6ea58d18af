/*
 * Keeps one process-wide instance of the helper, created lazily on the first getInstance_ call
 * with the application context so no activity is held. init_ copies that context into the
 * inherited field the helper reads, and the view notifier is swapped out during setup and restored
 * afterwards.
 */
package cn.valrolor.shopkeeper.modules;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WXPayClientHelper_
    extends WXPayClientHelper
{

    private Context context_;
    private static WXPayClientHelper_ instance_;

    private WXPayClientHelper_(Context context) {
        context_ = context;
    }

    public static WXPayClientHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new WXPayClientHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
