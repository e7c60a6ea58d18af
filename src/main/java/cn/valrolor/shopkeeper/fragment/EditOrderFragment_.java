/*
 * Prepares EditOrderFragment for use. The builder packs isMustSync and extraOrderCode into the
 * argument bundle, and onCreate copies those arguments plus the application, preferences, adapter,
 * order index, web client and database helper into fields. onViewCreated then binds fifteen view
 * fields and three click targets and calls afterViews. Two UI helpers are posted to the main
 * thread, while the campaign sync, campaign fetch and order-rule check go to a background
 * executor; each override delegates to the parent's body. Callers of these five methods get
 * control back before that body has run.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.adapter.SearchNewOrderAdapter_;
import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of EditOrderFragment: injects the two arguments, the beans, application and
 * preferences, inflates fragment_order, binds the views and clicks, and runs the background and
 * UI-thread methods on their threads. Create it through builder().
 */
public final class EditOrderFragment_
    extends EditOrderFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_, so writer and reader
     * always use the same string.
     */
    public static final String IS_MUST_SYNC_ARG = "isMustSync";
    public static final String EXTRA_ORDER_CODE_ARG = "extraOrderCode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers the listener, then restores the
        // previous one once the parent's onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // injectFragmentArguments_ runs inside init_, so isMustSync and extraOrderCode already
        // hold the bundle values when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the onCreateView–onDestroyView window; every click-target lookup below is
        // null-checked for that reason.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_order only when the parent supplied no view, without attaching it,
        // since the fragment manager does that.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_order, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a lookup after the view is destroyed returns null instead of searching the
        // old hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mSearchNewOrderAdapter = SearchNewOrderAdapter_.getInstance_(getActivity());
        mApp = MainApplication_.getInstance();
        mAppPref = new AppPref_(getActivity());
        mSettingPref = new SettingPref_(getActivity());
        mOrderIndex = NewOrderIndex_.getInstance_(getActivity());
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
        mSQLiteHelper = SQLiteHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EditOrderFragment_.FragmentBuilder_ builder() {
        return new EditOrderFragment_.FragmentBuilder_();
    }

    /**
     * A missing argument keeps the field's default (false, "").
     */
    private void injectFragmentArguments_() {
        // getArguments is null when the fragment was given no bundle, for example when created
        // with new rather than builder(); both fields then keep their values.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(IS_MUST_SYNC_ARG)) {
                isMustSync = args_.getBoolean(IS_MUST_SYNC_ARG);
            }
            // Bundle.getString returns null for an absent key, so without this check a missing
            // code would overwrite the field with null. Example:
            // builder().isMustSync(true).build() stores only isMustSync, and extraOrderCode is
            // left untouched.
            if (args_.containsKey(EXTRA_ORDER_CODE_ARG)) {
                extraOrderCode = args_.getString(EXTRA_ORDER_CODE_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageView = hasViews.internalFindViewById(R.id.cursor);
        mMaterialsSearchTextView = hasViews.internalFindViewById(R.id.materials_search_text);
        mPendingSubmissionTextView = hasViews.internalFindViewById(R.id.pending_submission_text);
        mViewPager = hasViews.internalFindViewById(R.id.viewpager);
        mNumTextView = hasViews.internalFindViewById(R.id.num_view);
        mAmountTextView = hasViews.internalFindViewById(R.id.amount_view);
        mAmountLayoutView = hasViews.internalFindViewById(R.id.amount_view_layout);
        tv_campaigns = hasViews.internalFindViewById(R.id.tv_campaigns);
        rl_campaigns = hasViews.internalFindViewById(R.id.rl_campaigns);
        mMySearchView = hasViews.internalFindViewById(R.id.search);
        mSearchListView = hasViews.internalFindViewById(R.id.search_list);
        mSoftKeyboard = hasViews.internalFindViewById(R.id.softkeyboard);
        mTopbar = hasViews.internalFindViewById(R.id.topbar);
        mSearchLayout = hasViews.internalFindViewById(R.id.search_layout);
        mOrderLayout = hasViews.internalFindViewById(R.id.order_layout);
        View view_fragment_pending_submission_selected_button2 = hasViews.internalFindViewById(R.id.fragment_pending_submission_selected_button2);
        View view_fragment_pending_submission_continue_button2 = hasViews.internalFindViewById(R.id.fragment_pending_submission_continue_button2);
        // A view missing from the layout comes back null, so a listener is attached only when its
        // view exists.
        if (rl_campaigns != null) {
            rl_campaigns.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditOrderFragment_.this.rlClick();
                }

            });
        }
        if (view_fragment_pending_submission_selected_button2 != null) {
            view_fragment_pending_submission_selected_button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditOrderFragment_.this.selected();
                }

            });
        }
        // Both pending-submission buttons route to selected(), so they behave the same.
        if (view_fragment_pending_submission_continue_button2 != null) {
            view_fragment_pending_submission_continue_button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EditOrderFragment_.this.selected();
                }

            });
        }
        // Runs after every field and listener is set, so afterViews can use any of them.
        afterViews();
    }

    @Override
    protected void hideCampaigns() {
        // Always posted to the main looper, even from the main thread, so the parent's
        // hideCampaigns runs after the current message finishes rather than before this call
        // returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditOrderFragment_.super.hideCampaigns();
            }

        }, 0L);
    }

    @Override
    protected void show(final String name) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // name is captured as a final, so the task shows the value passed in at call time.
                EditOrderFragment_.super.show(name);
            }

        }, 0L);
    }

    @Override
    protected void syncCampaigns() {
        // Queued on the background executor; this call returns immediately and the parent's
        // syncCampaigns runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditOrderFragment_.super.syncCampaigns();
                } catch (final Throwable e) {
                    // A failure in the parent's body is handed to the default uncaught-exception
                    // handler instead of being absorbed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getCampaigns() {
        // Same pattern: the parent's getCampaigns runs on a worker, and this method returns before
        // it completes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditOrderFragment_.super.getCampaigns();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void checkOrderRules() {
        // The rule check also runs on a worker, so any UI follow-up from it has to reach the main
        // thread separately, for example through show or hideCampaigns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditOrderFragment_.super.checkOrderRules();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EditOrderFragment_.FragmentBuilder_, EditOrderFragment>
    {

        @Override
        public EditOrderFragment build() {
            EditOrderFragment_ fragment_ = new EditOrderFragment_();
            // args collects what isMustSync and extraOrderCode put in it, so the setters take
            // effect only if called before build.
            fragment_.setArguments(args);
            return fragment_;
        }

        public EditOrderFragment_.FragmentBuilder_ isMustSync(boolean isMustSync) {
            // Returns this so calls chain, for example
            // builder().isMustSync(true).extraOrderCode(code).build().
            args.putBoolean(IS_MUST_SYNC_ARG, isMustSync);
            return this;
        }

        public EditOrderFragment_.FragmentBuilder_ extraOrderCode(String extraOrderCode) {
            args.putString(EXTRA_ORDER_CODE_ARG, extraOrderCode);
            return this;
        }

    }

}
