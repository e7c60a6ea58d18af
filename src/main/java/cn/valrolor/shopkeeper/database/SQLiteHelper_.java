/*
 * Holds one process-wide SQLiteHelper. getInstance_ builds it lazily from the application context
 * and then calls init_, which copies that context into the inherited context field.
 */
package cn.valrolor.shopkeeper.database;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SQLiteHelper_
    extends SQLiteHelper
{

    private static SQLiteHelper_ instance_;
    private Context context_;

    private SQLiteHelper_(Context context) {
        super(context);
        context_ = context;
    }

    public static SQLiteHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the helper is built and is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SQLiteHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
