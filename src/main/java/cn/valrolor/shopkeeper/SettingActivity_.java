/*
 * Prepares SettingActivity by assigning the application and the web helper. Once the layout is
 * set, it attaches click handlers that forward each settings row to its superclass method. Logout
 * processing runs as a background task, while every click handler runs on the UI thread. Only the
 * top bar, the about-us view and the data size view are kept as fields; the other rows are looked
 * up just to receive their listener.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_ extends SettingActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_ and fires it after each setContentView call, so
     * the views are bound only after a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass onCreate already has mApp and mWebClientHelper set by init_.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Installing this layout triggers onViewChanged, which fills the view fields and then
        // calls afterViews.
        setContentView(R.layout.activity_setting);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application comes from a static accessor, while the web helper is obtained with this
        // activity as its context.
        this.mApp = MainApplication_.getInstance();
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // Called once the two helpers are set, before super.onCreate and before any view exists.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier fires after the superclass has installed the layout, so lookups in
        // onViewChanged see the new views.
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

    public static SettingActivity_.IntentBuilder_ intent(Context context) {
        // Returns a builder aimed at this class. This screen defines no extras, so the builder
        // carries only its target.
        return new SettingActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The caller's target type decides T, so a mismatched view type fails at the caller's
        // assignment rather than here.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // These seven rows are needed only for their click listeners, so they stay local and are
        // not kept after this method.
        View view_change_address = hasViews.internalFindViewById(R.id.change_address);
        View view_instruction = hasViews.internalFindViewById(R.id.instruction);
        View view_order_rules = hasViews.internalFindViewById(R.id.order_rules);
        View view_contact = hasViews.internalFindViewById(R.id.contact);
        View view_change_password = hasViews.internalFindViewById(R.id.change_password);
        View view_clear_cache = hasViews.internalFindViewById(R.id.clear_cache);
        View view_logout = hasViews.internalFindViewById(R.id.logout);
        // Fields that the superclass uses later; the top bar and data size view get no listener
        // here.
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mAboutUS = hasViews.internalFindViewById(R.id.about_us);
        this.mDataSize = hasViews.internalFindViewById(R.id.data_size);
        if (view_change_address != null) {
            view_change_address.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.changeAddress();
                }
            });
        }
        if (view_instruction != null) {
            view_instruction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openInstruction();
                }
            });
        }
        if (view_order_rules != null) {
            view_order_rules.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openOrderRules();
                }
            });
        }
        if (view_contact != null) {
            view_contact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openContact();
                }
            });
        }
        if (view_change_password != null) {
            view_change_password.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.openChangePassword();
                }
            });
        }
        if (view_clear_cache != null) {
            view_clear_cache.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.clearCache();
                }
            });
        }
        if (view_logout != null) {
            view_logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.logout();
                }
            });
        }
        // The about-us view is both kept as a field and given a click handler, unlike the local
        // rows above.
        if (this.mAboutUS != null) {
            this.mAboutUS.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingActivity_.this.showAboutUs();
                }
            });
        }
        // Runs after every field is assigned and all eight click listeners are attached.
        afterViews();
    }

    @Override
    protected void processLogout() {
        // Zero delay, so logout processing is queued to run off the UI thread at once, and the
        // logout click handler returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    SettingActivity_.super.processLogout();
                } catch (final Throwable e) {
                    // Failures are handed to the default uncaught exception handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SettingActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // The builder's intent targets this class with the given context.
            super(context, SettingActivity_.class);
        }

        /**
         * From an activity the result comes back to it; from any other context the activity is
         * just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                // Without an activity there is nowhere to deliver a result, so the activity is
                // simply started.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
