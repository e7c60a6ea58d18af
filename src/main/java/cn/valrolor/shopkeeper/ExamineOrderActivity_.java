/*
 * Wraps the examine-order screen so that its injected fields, view bindings and threads are set up
 * around the superclass's logic. onCreate makes this activity's notifier current, fills in the
 * order-code extra and the helper beans, runs afterInject, and then sets the layout. Setting the
 * layout fires onViewChanged, which binds the views, wires the submit button and runs afterViews.
 * submitExamineOrder is moved to a background thread and finishSubmit back to the main thread, so
 * submitting does not block the UI while the finishing step can still touch views. IntentBuilder_
 * builds the intent that carries the order code here.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExamineOrderActivity_
    extends ExamineOrderActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects this activity's listeners during init_ and is told each time a layout is set, which
     * is what triggers view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String EXTRA_ORDER_CODE_EXTRA = "extraOrderCode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saving the previous notifier and restoring it after super.onCreate keeps the listener
        // registration limited to this activity's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the superclass's own onCreate already sees the
        // order code and the helpers.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because the layout is set last, views are bound and afterViews runs only after both
        // afterInject and super.onCreate have finished.
        setContentView(R.layout.activity_examine_order);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // Returns the instance stored in the application's onCreate, which the framework runs
        // before any activity is created.
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so replacing the layout later binds all views
        // again and runs afterViews again.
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

    public static ExamineOrderActivity_.IntentBuilder_ intent(Context context) {
        return new ExamineOrderActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the current layout; only the submit
        // button is checked for null before use.
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mExamineCodeView = hasViews.internalFindViewById(R.id.textview_examine_code);
        this.mOrderCodeView = hasViews.internalFindViewById(R.id.textview_order_code);
        this.mStatusView = hasViews.internalFindViewById(R.id.textview_examine_status);
        this.mCreatedView = hasViews.internalFindViewById(R.id.textview_created);
        this.mDistributionsUserView = hasViews.internalFindViewById(R.id.textview_distributions_user);
        this.mExamineUserView = hasViews.internalFindViewById(R.id.textview_examine_user);
        this.mMemoView = hasViews.internalFindViewById(R.id.textview_memo);
        this.mListView = hasViews.internalFindViewById(R.id.listview);
        this.mNoDetailsView = hasViews.internalFindViewById(R.id.no_examine_details);
        this.mSubmitButton = hasViews.internalFindViewById(R.id.button_submit);
        this.mSoftKeyboard = hasViews.internalFindViewById(R.id.softkeyboard);
        if (this.mSubmitButton != null) {
            this.mSubmitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ExamineOrderActivity_.this.onSubmitClicked();
                }

            });
        }
        // afterViews runs only after every field above is assigned, so it can use any of them.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A missing key leaves extraOrderCode at its previous value; a key stored with a null
            // value sets it to null.
            if (extras_.containsKey(EXTRA_ORDER_CODE_EXTRA)) {
                this.extraOrderCode = extras_.getString(EXTRA_ORDER_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again keeps extraOrderCode in step with the replaced intent, but a
        // key absent from the new intent does not clear the old value.
        injectExtras_();
    }

    @Override
    public void finishSubmit() {
        // The superclass method always runs on the main thread, so it may update views even when
        // called from the background submit.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ExamineOrderActivity_.super.finishSubmit();
            }

        }, 0L);
    }

    @Override
    public void submitExamineOrder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The superclass's submit runs off the main thread; the caller returns at
                    // once, before the submission has finished.
                    ExamineOrderActivity_.super.submitExamineOrder();
                } catch (final Throwable e) {
                    // An exception is handed to the default uncaught-exception handler rather than
                    // staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExamineOrderActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ExamineOrderActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an activity context, the result returns to that activity's onActivityResult;
            // any other context only starts the screen, and no result comes back.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under the same key that injectExtras_ reads, so it arrives in
         * extraOrderCode.
         */
        public ExamineOrderActivity_.IntentBuilder_ extraOrderCode(String extraOrderCode) {
            return super.extra(EXTRA_ORDER_CODE_EXTRA, extraOrderCode);
        }

    }

}
