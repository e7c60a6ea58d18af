/*
 * Sets up the order screen on top of OrderActivity and fixes which thread each superclass step
 * runs on. Before the superclass's onCreate, the order code and picture-path extras are copied
 * into fields, the preferences and helpers are filled in, and afterInject is called. Setting the
 * layout then triggers onViewChanged, which only calls afterViews. afterViews and syncMaterials
 * are pushed onto a background executor, and makeIndex checks that it is called off the main
 * thread. showRemovedMaterials, setViews and previewOrder are posted to the main thread, so
 * background code can call them.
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
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderActivity_ extends OrderActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_; the two must match for a value to
     * arrive.
     */
    public static final String EXTRA_ORDER_CODE_EXTRA = "extraOrderCode";
    public static final String PIC_PATH_LIST_EXTRA = "picPathList";
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread, whichever
     * thread posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass's onCreate sees the extras and helpers already in place, because init_
        // ran first.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, and through it the background afterViews.
        setContentView(R.layout.activity_order);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads getIntent(), which is the launching intent at this point.
        injectExtras_();
        this.mAppPref = new AppPref_(this);
        this.mHelpPref = new HelpPref_(this);
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        this.mOrderIndex = NewOrderIndex_.getInstance_(this);
        // afterInject comes after every bean and preference field is set, and before any view
        // exists.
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

    public static OrderActivity_.IntentBuilder_ intent(Context context) {
        return new OrderActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a wrong view type fails only where the result is assigned.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This class binds no view or listener here. The call goes to the overridden afterViews
        // below, so the superclass's afterViews body runs on a background thread.
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // getExtras() is null when the intent carries none, and then both fields keep their
        // defaults.
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_ORDER_CODE_EXTRA)) {
                this.extraOrderCode = extras_.getString(EXTRA_ORDER_CODE_EXTRA);
            }
            if (extras_.containsKey(PIC_PATH_LIST_EXTRA)) {
                // Reads the list that the builder's picPathList stores with stringArrayListExtra.
                this.picPathList = extras_.getStringArrayList(PIC_PATH_LIST_EXTRA);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 calls the no-argument onActivityResult overload, which drops the result
        // code and the data. Other codes reach only the superclass.
        switch (requestCode) {
            case 1:
                OrderActivity_.this.onActivityResult();
                break;
        }
    }

    @Override
    protected void makeIndex() {
        // Fails when called from the main thread, so callers must already be off it.
        BackgroundExecutor.checkBgThread();
        super.makeIndex();
    }

    @Override
    protected void showRemovedMaterials(final String materialNames, final ArrayList<DailyOrderDetailInfo> infos) {
        // Posting returns immediately. The superclass body runs later on the UI thread with the
        // captured arguments.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderActivity_.super.showRemovedMaterials(materialNames, infos);
            }
        });
    }

    @Override
    protected void setViews() {
        // setViews returns before the views change, so code after the call cannot count on the
        // update having happened.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderActivity_.super.setViews();
            }
        });
    }

    @Override
    public void previewOrder(final String selectCount, final boolean isFixOrder) {
        // previewOrder is public and returns before the preview runs, whatever thread calls it.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                OrderActivity_.super.previewOrder(selectCount, isFixOrder);
            }
        });
    }

    @Override
    protected void afterViews() {
        // The superclass's afterViews runs on an executor thread, so onViewChanged, and onCreate
        // with it, can return before that body finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    OrderActivity_.super.afterViews();
                } catch (final Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler instead of
                    // staying on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void syncMaterials() {
        // syncMaterials also returns at once, and its superclass body runs later on an executor
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    OrderActivity_.super.syncMaterials();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * A chained builder over an Intent aimed at this class; each setter returns the builder.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<OrderActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, OrderActivity_.class);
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

        public OrderActivity_.IntentBuilder_ extraOrderCode(String extraOrderCode) {
            // Uses the key that injectExtras_ reads into extraOrderCode.
            return super.extra(EXTRA_ORDER_CODE_EXTRA, extraOrderCode);
        }

        public OrderActivity_.IntentBuilder_ picPathList(ArrayList<String> picPathList) {
            // Stored as a string list, so injectExtras_ reads it back with getStringArrayList.
            return super.stringArrayListExtra(PIC_PATH_LIST_EXTRA, picPathList);
        }
    }
}
