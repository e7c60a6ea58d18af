/*
 * Keeps one process-wide DeviceInformation, created lazily from the application context and handed
 * that context through the inherited context field before it is returned.
 */
package cn.valrolor.shopkeeper.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceInformation_ extends DeviceInformation
{

    private static DeviceInformation_ instance_;
    private Context context_;

    private DeviceInformation_(final Context context)
    {
        context_ = context;
    }

    public static DeviceInformation_ getInstance_(final Context context)
    {
        if (instance_ == null)
        {
            // The current OnViewChangedNotifier is set aside while the instance is built and put
            // back after init_, so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeviceInformation_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_()
    {
        context = context_;
    }
}
