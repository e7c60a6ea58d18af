/*
 * Subclass that wires ChangePasswordActivity through AndroidAnnotations at runtime. onCreate
 * injects the app preferences, the application, the web-client helper and the SQLite helper, then
 * sets the layout, which triggers onViewChanged to bind the top bar, the three password fields and
 * the OK button before calling afterViews. changePassword is routed onto a BackgroundExecutor
 * task, so the base network and database work stays off the UI thread. intent(context) returns a
 * builder for starting this activity.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordActivity_
    extends ChangePasswordActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered in init_ and is fired from each setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this activity's notifier current means the registration inside init_ lands on it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // replaceNotifier works on static state, so the previous notifier is put back before the
        // layout is set.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_password);
    }

    private void init_(Bundle savedInstanceState) {
        // The preference is created with this activity as context; it needs no view, so it is set
        // before registration.
        this.mAppPref = new AppPref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mApp = MainApplication_.getInstance();
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        // Runs after every injected field is set, so afterInject can use mApp.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChangePasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ChangePasswordActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The caller's declared type must match the real view, or the assignment throws
        // ClassCastException.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id not in the layout leaves its field null.
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mOldPasswordView = hasViews.internalFindViewById(R.id.edittext_old_password);
        this.mNewPasswordView = hasViews.internalFindViewById(R.id.edittext_new_password);
        this.mRepeatPasswordView = hasViews.internalFindViewById(R.id.edittext_repeat_password);
        View view_button_status_ok = hasViews.internalFindViewById(R.id.button_status_ok);
        // The click listener is attached only when the button exists in the layout.
        if (view_button_status_ok != null) {
            view_button_status_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChangePasswordActivity_.this.btnOk();
                }

            });
        }
        // Called after all views are assigned, so afterViews can set the top bar title.
        afterViews();
    }

    @Override
    public void changePassword() {
        // The task has zero delay and is never run on the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ChangePasswordActivity_.super.changePassword();
                } catch (final Throwable e) {
                    // Any failure in the base method is passed to the default uncaught-exception
                    // handler on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChangePasswordActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ChangePasswordActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result; from other contexts the activity is simply
            // started and requestCode is dropped.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Returned so the caller can chain further steps on the same context.
            return new PostActivityStarter(context);
        }

    }

}
