/*
 * Wraps the main screen, which injects two preference wrappers, the application and the database
 * and web helpers, and keeps currentFragment across configuration changes.
 * onRetainCustomNonConfigurationInstance packs that fragment into a holder together with the
 * superclass's retained object. init_ unpacks the holder on re-creation, and
 * getLastCustomNonConfigurationInstance hides the holder from the superclass. Five callbacks
 * (loading, register and login finished, app-setting failure, and toLogin) always end up on the
 * main thread, while mainShopInfoFinished always runs on a background thread. The layout binds no
 * views in this class.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_ extends MainActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives this activity as a listener during init_ and is notified whenever a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted from a background thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ restores currentFragment before super.onCreate, so the superclass already sees the
        // retained fragment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps this activity's registration limited to its own
        // creation.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies onViewChanged, which does nothing in this class.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mInterfacePref = new InterfacePref_(this);
        this.mSettingPref = new SettingPref_(this);
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // Calls the superclass getter because the override below unwraps the holder and would
        // return the superclass's object instead.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance != null) {
            // On a first launch there is no holder, and currentFragment keeps its declared value.
            this.currentFragment = nonConfigurationInstance.currentFragment;
        }
        // afterInject sees the restored fragment along with the preferences and helpers.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any later layout also notifies, though no fields are bound here.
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

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    /**
     * The retained fields travel in a holder together with whatever the superclass retains;
     * getLastCustomNonConfigurationInstance still returns only the superclass's object.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder_ nonConfigurationInstancesHolder_ = new NonConfigurationInstancesHolder_();
        nonConfigurationInstancesHolder_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        // The reference to the same Fragment object is kept, so the new activity instance gets
        // back that very fragment.
        nonConfigurationInstancesHolder_.currentFragment = this.currentFragment;
        return nonConfigurationInstancesHolder_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            // Without a holder nothing was retained, so the caller gets null, as on a first
            // launch.
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Binds no fields and does not call afterViews.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    /**
     * On the main thread this runs at once; from any other thread it is posted to it.
     */
    @Override
    public void mainLoadingFinished() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Running directly keeps the call synchronous, so the superclass body has finished
            // when this returns.
            MainActivity_.super.mainLoadingFinished();
            return;
        }
        // From another thread this returns at once, and the body runs later on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.mainLoadingFinished();
            }
        });
    }

    /**
     * On the main thread this runs at once; from any other thread it is posted to it.
     */
    @Override
    public void mainRegisterFinished() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MainActivity_.super.mainRegisterFinished();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.mainRegisterFinished();
            }
        });
    }

    /**
     * On the main thread this runs at once; from any other thread it is posted to it.
     */
    @Override
    protected void onGetAppSettingFailed() {
        // The same check means that a failure reported from a background thread is handled on the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MainActivity_.super.onGetAppSettingFailed();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.onGetAppSettingFailed();
            }
        });
    }

    /**
     * On the main thread this runs at once; from any other thread it is posted to it.
     */
    @Override
    protected void toLogin() {
        // Called on the main thread, the superclass's toLogin runs before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MainActivity_.super.toLogin();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.toLogin();
            }
        });
    }

    /**
     * On the main thread this runs at once; from any other thread it is posted to it.
     */
    @Override
    public void mainLoginFinished() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            MainActivity_.super.mainLoginFinished();
            return;
        }
        handler_.post(new Runnable() {

            @Override
            public void run() {
                MainActivity_.super.mainLoginFinished();
            }
        });
    }

    @Override
    public void mainShopInfoFinished() {
        // Unlike the five methods above, this always leaves the calling thread, even when called
        // from the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainActivity_.super.mainShopInfoFinished();
                } catch (final Throwable e) {
                    // An exception goes to the default uncaught-exception handler of the
                    // background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<MainActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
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
    }

    /**
     * Carries one configuration change's retained state: the current fragment plus whatever the
     * superclass chose to retain.
     */
    private static class NonConfigurationInstancesHolder_ {

        /**
         * Read back in init_ and assigned to currentFragment on re-creation.
         */
        public Fragment currentFragment;
        /**
         * Returned by the getLastCustomNonConfigurationInstance override; it is null when the
         * superclass retained nothing.
         */
        public Object superNonConfigurationInstance;
    }
}
