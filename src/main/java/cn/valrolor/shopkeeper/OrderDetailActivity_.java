/*
 * Sets up the order detail screen on top of OrderDetailActivity. Before the superclass's onCreate,
 * the order code and the cam_idList integer list are read from the intent, and the preference,
 * application and helper fields are filled in. Setting the layout then triggers onViewChanged,
 * which binds the views, attaches two click handlers and calls afterViews. openEditOrder is posted
 * to the main thread. getImageCachePaht and dailyOrderCheck run their superclass bodies on
 * background executor threads.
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

import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderDetailActivity_ extends OrderDetailActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_; the two must match for a value to
     * arrive.
     */
    public static final String EXTRA_ORDER_CODE_EXTRA = "extraOrderCode";
    public static final String CAM_ID_LIST_EXTRA = "cam_idList";
    /**
     * Bound to the main looper, so posted Runnables run on the UI thread, whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass's onCreate sees the extras and helpers already set, because init_ ran
        // first.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the overridden setContentView.
        setContentView(R.layout.activity_now_order);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with onViewChangedNotifier_, which onCreate made current just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads getIntent(), which is the launching intent at this point of onCreate.
        injectExtras_();
        this.mAppPref = new AppPref_(this);
        this.mSettingPref = new SettingPref_(this);
        this.mInterfacePref = new InterfacePref_(this);
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        this.mNewOrderIndex = NewOrderIndex_.getInstance_(this);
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

    public static OrderDetailActivity_.IntentBuilder_ intent(Context context) {
        return new OrderDetailActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong view type fails only where the result is assigned.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view goes into a superclass field. rl_campaigns and mChangeOrderButton also
        // receive click listeners below.
        this.mSateTextView = hasViews.internalFindViewById(R.id.now_order_state);
        this.mCodeTextView = hasViews.internalFindViewById(R.id.now_order_code);
        this.mAmountLayoutView = hasViews.internalFindViewById(R.id.amount_view_layout);
        this.mAmountTextView = hasViews.internalFindViewById(R.id.amount_view);
        this.mChangeOrderButton = hasViews.internalFindViewById(R.id.order_change_button);
        this.memo = hasViews.internalFindViewById(R.id.memo);
        this.expect_date = hasViews.internalFindViewById(R.id.expect_date);
        this.mFullListView = hasViews.internalFindViewById(R.id.fullheight_listview);
        this.rl_campaigns = hasViews.internalFindViewById(R.id.rl_campaigns);
        this.tv_campaigns = hasViews.internalFindViewById(R.id.tv_campaigns);
        this.linearlayout_images = hasViews.internalFindViewById(R.id.linearlayout_images);
        if (this.rl_campaigns != null) {
            this.rl_campaigns.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderDetailActivity_.this.rl_campaigns();
                }
            });
        }
        if (this.mChangeOrderButton != null) {
            this.mChangeOrderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderDetailActivity_.this.changeOrder();
                }
            });
        }
        // Runs after every view field and listener is set.
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, both fields keep their defaults.
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_ORDER_CODE_EXTRA)) {
                this.extraOrderCode = extras_.getString(EXTRA_ORDER_CODE_EXTRA);
            }
            if (extras_.containsKey(CAM_ID_LIST_EXTRA)) {
                // Reads the list that the builder's cam_idList stores with integerArrayListExtra.
                this.cam_idList = extras_.getIntegerArrayList(CAM_ID_LIST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The extras are read again after the intent is replaced; keys missing from the new intent
        // keep their old values.
        injectExtras_();
    }

    @Override
    protected void openEditOrder() {
        // Posted to the UI thread so the method can be called from any thread. The caller returns
        // before the superclass body runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderDetailActivity_.super.openEditOrder();
            }
        });
    }

    @Override
    protected void getImageCachePaht(final String url, final String imagepath) {
        // Tasks sharing this serial name run one after another on the executor, so overlapping
        // calls do not run their bodies at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "getImageCachePaht") {

            @Override
            public void execute() {
                try {
                    OrderDetailActivity_.super.getImageCachePaht(url, imagepath);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void dailyOrderCheck(final Runnable runIfSucceed) {
        // The superclass body runs off the main thread, and runIfSucceed is passed to it
        // unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    OrderDetailActivity_.super.dailyOrderCheck(runIfSucceed);
                } catch (final Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler instead of
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * A chained builder over an Intent aimed at this class; each setter returns the builder.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<OrderDetailActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, OrderDetailActivity_.class);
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

        public OrderDetailActivity_.IntentBuilder_ extraOrderCode(String extraOrderCode) {
            // Uses the key that injectExtras_ reads into extraOrderCode.
            return super.extra(EXTRA_ORDER_CODE_EXTRA, extraOrderCode);
        }

        public OrderDetailActivity_.IntentBuilder_ cam_idList(ArrayList<Integer> cam_idList) {
            // Stored as an Integer list, so injectExtras_ reads it back with getIntegerArrayList.
            return super.integerArrayListExtra(CAM_ID_LIST_EXTRA, cam_idList);
        }
    }
}
