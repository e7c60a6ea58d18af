/*
 * Wraps the examine-order list screen: it injects an int mode extra and the app, database and web
 * helpers, binds the top bar, the list and the empty-data view, and forwards list clicks by
 * position. refreshViews and openExamineOrder are always queued to the main thread, while
 * syncExamineOrders and syncExamineOrderDetails run on a background thread. Sync code running in
 * the background can therefore call the two view methods and have them run on the UI thread. When
 * a screen started with request code VIEW_EXAMINE_ORDER returns, the orders are synced again.
 * IntentBuilder_ starts the screen with the mode extra.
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
import android.widget.AdapterView;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderInfo;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExamineOrderListActivity_ extends ExamineOrderListActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives this activity as a listener during init_ and calls onViewChanged whenever a layout
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String EXTRA_MODE_EXTRA = "extraMode";
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations from landing on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_order_list);
    }

    private void init_(Bundle savedInstanceState) {
        // Adds this activity to its own notifier, which is current only while onCreate runs init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // afterInject runs with extraMode and every helper set, but before any view exists.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A later layout change binds all fields again and runs afterViews again.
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

    public static ExamineOrderListActivity_.IntentBuilder_ intent(Context context) {
        return new ExamineOrderListActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mListView = hasViews.internalFindViewById(R.id.listview);
        // Like the list, this is null when the layout lacks the id.
        this.noData = hasViews.internalFindViewById(R.id.no_examined_order_data);
        if (this.mListView != null) {
            ((AdapterView<?>) this.mListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the row view and the row id are dropped.
                    ExamineOrderListActivity_.this.onExamineOrderItemClicked(position);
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
            if (extras_.containsKey(EXTRA_MODE_EXTRA)) {
                // The value should be stored as an int, as extraMode on IntentBuilder_ does;
                // Bundle.getInt yields 0 for a key stored under another type.
                this.extraMode = extras_.getInt(EXTRA_MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again keeps extraMode in step with a replaced intent, but a key
        // missing from it does not reset the old value.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only VIEW_EXAMINE_ORDER is handled and the result code is ignored, so any return from
        // that screen, a cancelled one included, starts a new sync.
        switch (requestCode) {
            case VIEW_EXAMINE_ORDER:
                ExamineOrderListActivity_.this.startSyncExamineOrders();
                break;
        }
    }

    @Override
    protected void refreshViews() {
        // The runnable is always posted, even from the main thread, so this method returns before
        // the superclass body runs.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ExamineOrderListActivity_.super.refreshViews();
            }
        });
    }

    @Override
    protected void openExamineOrder(final ExamineOrderInfo examineOrder) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                // examineOrder is final so that the posted runnable can capture it; the same
                // object reaches the superclass later.
                ExamineOrderListActivity_.super.openExamineOrder(examineOrder);
            }
        });
    }

    @Override
    protected void syncExamineOrders(final boolean onlyUnExamine, final String date, final boolean cleanDData, final Runnable runnable) {
        // All four arguments, the completion runnable included, are handed unchanged to the
        // superclass on a background thread, and the caller does not wait.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ExamineOrderListActivity_.super.syncExamineOrders(onlyUnExamine, date, cleanDData, runnable);
                } catch (final Throwable e) {
                    // A failure in the sync goes to the default uncaught-exception handler of the
                    // background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void syncExamineOrderDetails(final ExamineOrderInfo examineOrder) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Details are fetched off the main thread; the caller returns before they
                    // arrive.
                    ExamineOrderListActivity_.super.syncExamineOrderDetails(examineOrder);
                } catch (final Throwable e) {
                    // As with the order sync, an exception goes to the default handler instead of
                    // being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ExamineOrderListActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ExamineOrderListActivity_.class);
        }

        /**
         * From an activity the result comes back to it; from any other context the activity is
         * just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // With an activity context the result returns to that activity; the options bundle
                // is passed on with the intent.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public ExamineOrderListActivity_.IntentBuilder_ extraMode(int extraMode) {
            // Writes the int under EXTRA_MODE_EXTRA, the key that injectExtras_ reads with getInt.
            return super.extra(EXTRA_MODE_EXTRA, extraMode);
        }
    }
}
