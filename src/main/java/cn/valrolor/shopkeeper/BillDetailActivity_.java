/*
 * Wires BillDetailActivity at run time. init_ reads the OrderCode extra, fills in the application
 * and helper beans and calls afterInject; setting the layout then binds the bill views and calls
 * afterViews. getBillDetails is handed to BackgroundExecutor and showBillDetails is posted to a
 * main-looper Handler, so the base class can fetch in the background and draw on the UI thread.
 * The builder passes the order code under the same extra key that injection reads.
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

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BillDetailActivity_ extends BillDetailActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Shared by the builder's OrderCode method and injectExtras_, so both always use the same key.
     */
    public static final String ORDER_CODE_EXTRA = "OrderCode";
    /**
     * Bound to the main looper, so posts from the background thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_billdetail);
    }

    private void init_(Bundle savedInstanceState) {
        // This registers with the notifier that onCreate made current, not with
        // onViewChangedNotifier_ directly.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before afterInject, so the order code is already set when afterInject
        // runs.
        injectExtras_();
        this.mApp = MainApplication_.getInstance();
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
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

    public static BillDetailActivity_.IntentBuilder_ intent(Context context) {
        return new BillDetailActivity_.IntentBuilder_(context);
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
        this.FHList_spmx = hasViews.internalFindViewById(R.id.FHList_spmx);
        this.FHList_zfls = hasViews.internalFindViewById(R.id.FHList_zfls);
        this.ll_zfls = hasViews.internalFindViewById(R.id.ll_zfls);
        this.tv_bill = hasViews.internalFindViewById(R.id.tv_bill);
        this.tv_total = hasViews.internalFindViewById(R.id.tv_total);
        this.tv_topay = hasViews.internalFindViewById(R.id.tv_topay);
        this.sv = hasViews.internalFindViewById(R.id.sv);
        this.now_order_code = hasViews.internalFindViewById(R.id.now_order_code);
        this.now_order_state = hasViews.internalFindViewById(R.id.now_order_state);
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
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after setIntent keeps OrderCode in step with the newest intent; a new intent
        // without the extra keeps the old code.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showBillDetails() {
        // Handler.post always queues the task, even when called from the main thread, so the base
        // method runs on a later turn of the loop.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                BillDetailActivity_.super.showBillDetails();
            }
        });
    }

    @Override
    protected void getBillDetails() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    BillDetailActivity_.super.getBillDetails();
                } catch (final Throwable e) {
                    // A throwable that escapes the base method goes to the default
                    // uncaught-exception handler instead of disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<BillDetailActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, BillDetailActivity_.class);
        }

        /**
         * From an activity the result comes back to it; from any other context the activity is
         * just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // ActivityCompat passes lastOptions on where the platform supports them.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public BillDetailActivity_.IntentBuilder_ OrderCode(String OrderCode) {
            // Stored under ORDER_CODE_EXTRA, the key injectExtras_ reads back as a String.
            return super.extra(ORDER_CODE_EXTRA, OrderCode);
        }
    }
}
