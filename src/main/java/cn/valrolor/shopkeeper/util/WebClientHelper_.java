/*
 * Lazily creates a single WebClientHelper for the whole process and returns it on every later
 * call. Before returning, it copies the application context into the base class's context field.
 * No notifier is active while it is built, so this helper registers for no view events.
 */
package cn.valrolor.shopkeeper.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebClientHelper_ extends WebClientHelper {

    private static WebClientHelper_ instance_;
    private Context context_;

    private WebClientHelper_(Context context) {
        context_ = context;
    }

    public static WebClientHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's context, so the singleton
            // does not hold on to an Activity.
            instance_ = new WebClientHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
