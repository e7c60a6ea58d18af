/*
 * Wraps the help screen, which has a top bar and a web view. onCreate injects the title resource
 * id extra, two preference wrappers and the application, runs afterInject, and then sets the
 * layout. Setting the layout binds the two views and runs afterViews. loadCachedDate is always
 * queued to the main thread and refreshCache runs on a background thread, so background code can
 * call loadCachedDate and have it run on the UI thread. IntentBuilder_ puts the title id into the
 * launching intent.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpActivity_ extends HelpActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds this activity as a listener from init_ onward and triggers onViewChanged each time a
     * layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String EXTRA_TITLE_RES_ID_EXTRA = "extraTitleResID";
    /**
     * Bound to the main looper, so runnables posted to it run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps the listener registration limited to this
        // activity's creation.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_help);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // A new preference wrapper is created for every activity instance.
        this.mHelpPref = new HelpPref_(this);
        this.mInterfacePref = new InterfacePref_(this);
        this.mApp = MainApplication_.getInstance();
        // afterInject sees the title id, both preferences and the application, but no views yet.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Setting a new layout later binds both views again and runs afterViews again.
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

    public static HelpActivity_.IntentBuilder_ intent(Context context) {
        return new HelpActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * afterViews runs after every field is bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mWebView = hasViews.internalFindViewById(R.id.webview);
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_TITLE_RES_ID_EXTRA)) {
                // getInt yields 0 when the key holds a value of another type.
                this.extraTitleResID = extras_.getInt(EXTRA_TITLE_RES_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The extras are read again for the replaced intent; a key missing from it keeps the old
        // title id.
        injectExtras_();
    }

    @Override
    protected void loadCachedDate() {
        // Always posted, even from the main thread, so the caller returns before the superclass
        // loads anything.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                HelpActivity_.super.loadCachedDate();
            }
        });
    }

    @Override
    protected void refreshCache() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The refresh runs off the main thread and the caller does not wait for it.
                    HelpActivity_.super.refreshCache();
                } catch (final Throwable e) {
                    // An exception is handed to the default uncaught-exception handler of the
                    // background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<HelpActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, HelpActivity_.class);
        }

        /**
         * From an activity the result comes back to it; from any other context the activity is
         * just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // From an activity, ActivityCompat starts the screen for a result and passes the
                // options bundle on.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public HelpActivity_.IntentBuilder_ extraTitleResID(int extraTitleResID) {
            // Writes the int under the same key that injectExtras_ reads with getInt.
            return super.extra(EXTRA_TITLE_RES_ID_EXTRA, extraTitleResID);
        }
    }
}
