/*
 * Wraps the order-list screen so that its injected helpers, bound views and thread switching are
 * in place before its own logic runs. onCreate installs the helpers through init_. Setting the
 * layout then calls onViewChanged, which looks up the views, hooks the list's item clicks and runs
 * afterViews. syncOrder and syncOrderDetailsProgress are moved onto the library's background
 * executor. openViewOrder and syncOrderFinished are posted back to the main thread, so background
 * work can hand results to the UI by calling those two. The static intent method returns a builder
 * that starts this screen.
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
import android.widget.AdapterView;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderListActivity_ extends OrderListActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whichever
     * thread posts it.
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
        // This goes through the override below, so the view fields are bound and afterViews has
        // run by the time onCreate returns.
        setContentView(R.layout.activity_order_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // Runs after the application and both helpers are assigned and before super.onCreate, so
        // it can rely on those fields but not on any view.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so replacing the layout later rebinds the view
        // fields and runs afterViews again.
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

    public static OrderListActivity_.IntentBuilder_ intent(Context context) {
        return new OrderListActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException
        // where the result is assigned, and an id absent from the layout gives null.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.noData = hasViews.internalFindViewById(R.id.no_examined_order_data);
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mListView = hasViews.internalFindViewById(R.id.listview);
        this.mNoOrderTextView = hasViews.internalFindViewById(R.id.no_order);
        if (this.mListView != null) {
            ((AdapterView<?>) this.mListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the row position is passed on; the clicked view and the row id are
                    // dropped.
                    OrderListActivity_.this.onOrderListItemClicked(position);
                }
            });
        }
        afterViews();
    }

    @Override
    protected void openViewOrder(final String orderCode) {
        // The call returns at once and the base method runs later on the UI thread, even when the
        // caller is already on that thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderListActivity_.super.openViewOrder(orderCode);
            }
        });
    }

    @Override
    protected void syncOrderFinished() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderListActivity_.super.syncOrderFinished();
            }
        });
    }

    @Override
    protected void syncOrderDetailsProgress(final String orderCode) {
        // With zero delay the task starts as soon as the executor takes it. The base method runs
        // on a worker thread, so it must not touch views directly and should go through the posted
        // methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    OrderListActivity_.super.syncOrderDetailsProgress(orderCode);
                } catch (final Throwable e) {
                    // Any failure, including an Error, is handed to the process-wide default
                    // handler as if it had escaped this worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void syncOrder(final String date, final boolean cleanDData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // date and cleanDData are captured as finals and passed unchanged when the
                    // task runs, not when syncOrder is called.
                    OrderListActivity_.super.syncOrder(date, cleanDData);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<OrderListActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // The intent targets this subclass, so the injection and binding above run when the
            // screen opens.
            super(context, OrderListActivity_.class);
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
    }
}
