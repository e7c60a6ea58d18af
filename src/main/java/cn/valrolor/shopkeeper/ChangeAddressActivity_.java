/*
 * Subclass that wires ChangeAddressActivity through AndroidAnnotations at runtime. onCreate
 * injects the interface preference, the application and the web-client helper, then sets the
 * layout, which makes this activity's notifier call onViewChanged to bind the three edit fields
 * and the OK button. updateUserInfo is moved onto a BackgroundExecutor task and
 * finishUpdateUserInfo back onto the main thread through handler_, so the base class's network
 * step and its UI step each run on their own thread. intent(context) returns a builder for
 * starting this activity.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangeAddressActivity_ extends ChangeAddressActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered in init_; every setContentView variant fires it, so views
     * are rebound whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted runs on the UI thread whichever thread calls
     * finishUpdateUserInfo.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection and afterInject finish before super.onCreate, so the base onCreate already
        // sees the injected fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // replaceNotifier works on static state, so the previous notifier is put back once this
        // activity's listeners are registered.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_address);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate made current, which is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mInterfacePref = new InterfacePref_(this);
        this.mApp = MainApplication_.getInstance();
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // Called last so it can rely on all three injected fields.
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

    public static ChangeAddressActivity_.IntentBuilder_ intent(Context context) {
        return new ChangeAddressActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type must match the real view, or a
        // ClassCastException is thrown at the assignment.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null, so the matching field stays null.
        View view_button_status_ok = hasViews.internalFindViewById(R.id.button_status_ok);
        this.newAddress = hasViews.internalFindViewById(R.id.edittext_new_address);
        this.newCharge = hasViews.internalFindViewById(R.id.edittext_new_charge);
        this.newTel = hasViews.internalFindViewById(R.id.edittext_new_tel);
        if (view_button_status_ok != null) {
            view_button_status_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChangeAddressActivity_.this.btnOk();
                }
            });
        }
    }

    @Override
    protected void finishUpdateUserInfo() {
        // The base method's UI work is deferred to the main thread; it runs after the calling
        // background task has moved on.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ChangeAddressActivity_.super.finishUpdateUserInfo();
            }
        });
    }

    @Override
    protected void updateUserInfo() {
        // Queued with zero delay, so the base network call never runs on the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ChangeAddressActivity_.super.updateUserInfo();
                } catch (final Throwable e) {
                    // The failure is handed to the process's default uncaught-exception handler on
                    // the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ChangeAddressActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ChangeAddressActivity_.class);
        }

        /**
         * From an activity the result comes back to it; from any other context the activity is
         * just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result, so other contexts just start the activity and
            // requestCode is not used.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // ActivityCompat passes lastOptions on only where the platform supports launch
                // options.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // Returned so the caller can chain post-start steps on the same context.
            return new PostActivityStarter(context);
        }
    }
}
