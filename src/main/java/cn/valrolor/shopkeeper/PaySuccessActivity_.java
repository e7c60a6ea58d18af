/*
 * Wraps the payment result screen. It reads six extras describing the outcome from the launching
 * intent, injects the application, then binds the result layout, three text lines and two buttons.
 * The OK button calls btnOkClick and the retry button calls btnReTry, each only if that button is
 * in the layout. Nothing in this class leaves the main thread. The nested builder has one setter
 * per extra, each writing under the key injectExtras_ reads, so a sender sets only the values it
 * has and the rest keep their defaults.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaySuccessActivity_ extends PaySuccessActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Each key is shared by injectExtras_ and the matching builder setter below.
     */
    public static final String STATUS_EXTRA = "status";
    public static final String ORDER_CODE_EXTRA = "orderCode";
    public static final String ONLINE_EXTRA = "online";
    public static final String BALANCE_EXTRA = "balance";
    public static final String ERROR_MSG_EXTRA = "error_msg";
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
        // This goes through the override below, so the text fields and buttons are bound before
        // onCreate returns.
        setContentView(R.layout.pay_result);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras come first, so afterInject and super.onCreate already see the launch values.
        injectExtras_();
        this.mApp = MainApplication_.getInstance();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so a later layout change rebinds the fields and
        // reattaches both button listeners.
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

    public static PaySuccessActivity_.IntentBuilder_ intent(Context context) {
        return new PaySuccessActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. The wrong view type fails with ClassCastException at the
        // assignment, and a missing id gives null.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these fields is null if its id is absent from the pay_result layout.
        this.rl = hasViews.internalFindViewById(R.id.submit_success_layout);
        this.tv_main = hasViews.internalFindViewById(R.id.tv_main);
        this.tv_line1 = hasViews.internalFindViewById(R.id.tv_line1);
        this.tv_line2 = hasViews.internalFindViewById(R.id.tv_line2);
        this.tv_line3 = hasViews.internalFindViewById(R.id.tv_line3);
        this.btnOK = hasViews.internalFindViewById(R.id.btnOK);
        this.btnReTry = hasViews.internalFindViewById(R.id.btnReTry);
        if (this.btnOK != null) {
            this.btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaySuccessActivity_.this.btnOkClick();
                }
            });
        }
        if (this.btnReTry != null) {
            this.btnReTry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PaySuccessActivity_.this.btnReTry();
                }
            });
        }
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(STATUS_EXTRA)) {
                // For example, a launch carrying status and orderCode but no balance sets those
                // two fields and leaves balance at its default.
                this.status = extras_.getString(STATUS_EXTRA);
            }
            if (extras_.containsKey(ORDER_CODE_EXTRA)) {
                this.orderCode = extras_.getString(ORDER_CODE_EXTRA);
            }
            if (extras_.containsKey(ONLINE_EXTRA)) {
                this.online = extras_.getString(ONLINE_EXTRA);
            }
            if (extras_.containsKey(BALANCE_EXTRA)) {
                this.balance = extras_.getString(BALANCE_EXTRA);
            }
            if (extras_.containsKey(ERROR_MSG_EXTRA)) {
                this.error_msg = extras_.getString(ERROR_MSG_EXTRA);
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
        // keeps the value from the previous one.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<PaySuccessActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, PaySuccessActivity_.class);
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

        /**
         * Stored under the key injectExtras_ reads. A null value still sets the key, so it arrives
         * as null instead of keeping the default.
         */
        public PaySuccessActivity_.IntentBuilder_ orderCode(String orderCode) {
            return super.extra(ORDER_CODE_EXTRA, orderCode);
        }

        public PaySuccessActivity_.IntentBuilder_ pageFrom(int pageFrom) {
            return super.extra(PAGE_FROM_EXTRA, pageFrom);
        }

        /**
         * Each setter writes its own key, so they chain in any order. Setting the same one twice
         * keeps the last value.
         */
        public PaySuccessActivity_.IntentBuilder_ status(String status) {
            return super.extra(STATUS_EXTRA, status);
        }

        public PaySuccessActivity_.IntentBuilder_ balance(String balance) {
            return super.extra(BALANCE_EXTRA, balance);
        }

        public PaySuccessActivity_.IntentBuilder_ error_msg(String error_msg) {
            return super.extra(ERROR_MSG_EXTRA, error_msg);
        }

        public PaySuccessActivity_.IntentBuilder_ online(String online) {
            return super.extra(ONLINE_EXTRA, online);
        }
    }
}
