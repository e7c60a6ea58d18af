/*
 * Wraps the payment screen. It reads the order code and source-page extras from the launching
 * intent, injects two preference stores, the application and the web helper, then binds a single
 * web view. getPayResultFromServer is moved onto the library's background executor. The nested
 * builder writes the same two extras under the keys that injectExtras_ reads, so a launch such as
 * intent(ctx).OrderCode("A1").pageFrom(2) leaves OrderCode "A1" and pageFrom 2 here.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PayOrderActivity_ extends PayOrderActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared by injectExtras_ and the builder, so a key changed here changes for both sender and
     * receiver.
     */
    public static final String ORDER_CODE_EXTRA = "OrderCode";
    public static final String PAGE_FROM_EXTRA = "pageFrom";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps listener registrations made later elsewhere from
        // landing on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_pay_order);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read first, so afterInject and super.onCreate already see the launch values.
        injectExtras_();
        this.mInterfacePref = new InterfacePref_(this);
        this.mappPref = new AppPref_(this);
        this.mApp = MainApplication_.getInstance();
        this.webClientHelper = WebClientHelper_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so a later layout change rebinds webView and
        // runs afterViews again.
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

    public static PayOrderActivity_.IntentBuilder_ intent(Context context) {
        return new PayOrderActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. The wrong view type fails with ClassCastException at the
        // assignment, and a missing id gives null.
        return ((T) this.findViewById(id));
    }

    /**
     * afterViews runs after every field is bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.webView = hasViews.internalFindViewById(R.id.webview);
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(ORDER_CODE_EXTRA)) {
                this.OrderCode = extras_.getString(ORDER_CODE_EXTRA);
            }
            if (extras_.containsKey(PAGE_FROM_EXTRA)) {
                // A value stored under this key that is not an int reads back as 0.
                this.pageFrom = extras_.getInt(PAGE_FROM_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced. A key missing from the new intent
        // leaves the value from the previous one.
        injectExtras_();
    }

    @Override
    protected void getPayResultFromServer(final String app_pay_id) {
        // The base method runs on a worker thread with no delay, so it must not touch webView or
        // other views directly.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PayOrderActivity_.super.getPayResultFromServer(app_pay_id);
                } catch (final Throwable e) {
                    // Any failure, including an Error, is handed to the process-wide default
                    // handler as if it had escaped this worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<PayOrderActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, PayOrderActivity_.class);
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
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public PayOrderActivity_.IntentBuilder_ OrderCode(String OrderCode) {
            // Stored under the key injectExtras_ reads. A null code still sets the key, so it
            // arrives as null rather than leaving the default.
            return super.extra(ORDER_CODE_EXTRA, OrderCode);
        }

        public PayOrderActivity_.IntentBuilder_ pageFrom(int pageFrom) {
            return super.extra(PAGE_FROM_EXTRA, pageFrom);
        }
    }
}
