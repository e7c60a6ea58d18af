/*
 * Wraps the order menu screen. It injects two preference stores, the application and two helpers,
 * then binds the menu's views and wires seven click targets to handler methods. Three click
 * handlers are guarded so they only run on the UI thread. The daily check and the sync steps run
 * on the library's background executor under one shared serial name. The open methods are posted
 * back to the main thread, so background code can navigate. The builder can start the screen from
 * a context or from a support fragment, and startForResult routes the result to match.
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
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderMenuActivity_ extends OrderMenuActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every open method posted through it runs on the UI thread
     * whichever thread calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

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
        // This goes through the override below, so every listener is attached and afterViews has
        // run by the time onCreate returns.
        setContentView(R.layout.activity_order_menu);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mSettingPref = new SettingPref_(this);
        this.mAppPref = new AppPref_(this);
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // Runs after both preference stores, the application and both helpers are assigned and
        // before super.onCreate, so it can use them but not any view.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so a later layout change rebinds the fields,
        // reattaches the listeners and runs afterViews again.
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

    public static OrderMenuActivity_.IntentBuilder_ intent(Context context) {
        return new OrderMenuActivity_.IntentBuilder_(context);
    }

    /**
     * This overload lets the result of startForResult go back to the given fragment instead of its
     * activity.
     */
    public static OrderMenuActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new OrderMenuActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. The wrong view type fails with ClassCastException at the
        // assignment, and an id absent from the layout gives null.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views kept in locals are used here only to attach click listeners; three others are
        // stored in fields.
        View view_wxzf = hasViews.internalFindViewById(R.id.wxzf);
        View view_order_now_view = hasViews.internalFindViewById(R.id.order_now_view);
        View view_order_change_now = hasViews.internalFindViewById(R.id.order_change_now);
        View view_history_order = hasViews.internalFindViewById(R.id.history_order);
        View view_new_order = hasViews.internalFindViewById(R.id.new_order);
        View view_view_order = hasViews.internalFindViewById(R.id.view_order);
        this.mOrderNowLayout = hasViews.internalFindViewById(R.id.order_now);
        this.mOrderChangeLayout = hasViews.internalFindViewById(R.id.order_change);
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        if (view_wxzf != null) {
            view_wxzf.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderMenuActivity_.this.wxzf();
                }
            });
        }
        if (this.mOrderNowLayout != null) {
            // The order_now layout itself, not a child view, starts a new order through
            // onNewOrderCreate.
            this.mOrderNowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderMenuActivity_.this.onNewOrderCreate();
                }
            });
        }
        if (view_order_now_view != null) {
            view_order_now_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderMenuActivity_.this.onViewOrderClicked();
                }
            });
        }
        if (view_order_change_now != null) {
            view_order_change_now.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderMenuActivity_.this.onModifyOrderClicked();
                }
            });
        }
        if (view_history_order != null) {
            view_history_order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderMenuActivity_.this.onHistoryOrderClicked();
                }
            });
        }
        if (view_new_order != null) {
            // By the code, the id new_order is wired to onExamineOrderClicked and view_order to
            // onViewExaminedOrderClicked.
            view_new_order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderMenuActivity_.this.onExamineOrderClicked();
                }
            });
        }
        if (view_view_order != null) {
            view_view_order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    OrderMenuActivity_.this.onViewExaminedOrderClicked();
                }
            });
        }
        // Runs whether or not any of the seven targets was found, so it must cope with null view
        // fields.
        afterViews();
    }

    @Override
    protected void onNewOrderCreate() {
        // Fails unless called on the main thread. The click listeners above always call it there,
        // but any other caller must be on the UI thread too.
        BackgroundExecutor.checkUiThread();
        super.onNewOrderCreate();
    }

    @Override
    protected void onViewOrderClicked() {
        BackgroundExecutor.checkUiThread();
        super.onViewOrderClicked();
    }

    @Override
    protected void onModifyOrderClicked() {
        BackgroundExecutor.checkUiThread();
        super.onModifyOrderClicked();
    }

    @Override
    protected void openNewOrder() {
        // The call returns at once and the base method runs later on the UI thread, so code after
        // the call must not assume the screen has opened.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderMenuActivity_.super.openNewOrder();
            }
        });
    }

    @Override
    protected void openViewOrder(final String orderCode) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderMenuActivity_.super.openViewOrder(orderCode);
            }
        });
    }

    @Override
    protected void openModifyOrder(final String orderCode) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderMenuActivity_.super.openModifyOrder(orderCode);
            }
        });
    }

    @Override
    protected void openHistoryOrder() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderMenuActivity_.super.openHistoryOrder();
            }
        });
    }

    @Override
    protected void openExamineOrderList(final int numMode) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // numMode is captured and passed unchanged when the posted runnable runs.
                OrderMenuActivity_.super.openExamineOrderList(numMode);
            }
        });
    }

    @Override
    protected void dailyOrderCheck(final boolean editOrderFlg, final Runnable runIfSucceed) {
        // The serial name "OrderMenuActivity" makes this task, syncOrdersProgress and
        // syncOrderDetailsProgress run one at a time, in the order submitted, without overlapping.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "OrderMenuActivity") {

            @Override
            public void execute() {
                try {
                    // runIfSucceed is passed through untouched; when it runs, and on which thread,
                    // is decided by the base method.
                    OrderMenuActivity_.super.dailyOrderCheck(editOrderFlg, runIfSucceed);
                } catch (final Throwable e) {
                    // Any failure, including an Error, is handed to the process-wide default
                    // handler as if it had escaped this worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void syncOrdersProgress(final Runnable runnable) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "OrderMenuActivity") {

            @Override
            public void execute() {
                try {
                    // Shares the serial name with the other two tasks, so a sync queued after a
                    // daily check waits for it to finish.
                    OrderMenuActivity_.super.syncOrdersProgress(runnable);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void syncOrderDetailsProgress(final String orderCode, final Runnable runnable) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "OrderMenuActivity") {

            @Override
            public void execute() {
                try {
                    // orderCode and runnable are captured as finals and passed unchanged when the
                    // task runs.
                    OrderMenuActivity_.super.syncOrderDetailsProgress(orderCode, runnable);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<OrderMenuActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor; null means the builder was made from a plain
         * context.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OrderMenuActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the context used to build the intent.
            super(fragment.getActivity(), OrderMenuActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Started from a fragment, the result goes to that fragment; from an activity, to the
         * activity; from any other context the activity is just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            // The starter wraps the builder's context even when the request went through the
            // fragment.
            return new PostActivityStarter(context);
        }
    }
}
