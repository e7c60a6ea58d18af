/*
 * Connects PendingSubmissionFragment to its database, order index, web helper, preferences and
 * image adapter, and reads four launch arguments. The notifier swap in onCreate runs init_, which
 * fills in the beans and then copies the arguments into fields before the superclass's onCreate.
 * onViewCreated then binds about two dozen views, attaches the clicks and the image grid click,
 * and calls afterViews. Activity results are sent on by request code, and the work overrides run
 * their superclass bodies either on the BackgroundExecutor pool or on the UI thread. The nested
 * builder writes the four arguments under the same keys that injectFragmentArguments_ reads.
 */
package cn.valrolor.shopkeeper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.adapter.ImagesAdapter_;
import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of PendingSubmissionFragment: injects the application, beans, preferences
 * and the four arguments, inflates fragment_pending_submission, binds the views, clicks and the
 * image grid click, routes the camera (242) and gallery (241) results, and runs the background
 * and UI-thread methods on their threads. Create it through builder().
 */
public final class PendingSubmissionFragment_
    extends PendingSubmissionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * This fragment's private notifier; the swap in onCreate makes init_'s registration land here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Both the builder setters and the argument injector use these four keys, so a renamed key
     * must be changed on both sides.
     */
    public static final String ARG_ORDER_CODE_ARG = "argOrderCode";
    public static final String ARG_TOTAL_COUNT_ARG = "argTotalCount";
    public static final String ARG_IS_FIX_ORDER_ARG = "argIsFixOrder";
    public static final String PIC_PATH_LIST_ARG = "picPathList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // Returns null when no view exists, which makes each null-guarded listener setup below
        // skip its view.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The pending-submission layout is inflated only when the superclass returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_pending_submission, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view makes later lookups return null and drops the reference to the
        // destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApplication_.getInstance();
        mSQLiteHelper = SQLiteHelper_.getInstance_(getActivity());
        mOrderIndex = NewOrderIndex_.getInstance_(getActivity());
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
        mAppPref = new AppPref_(getActivity());
        mSettingPref = new SettingPref_(getActivity());
        // Runs inside init_, before super.onCreate, so the argument fields are set before the
        // superclass's onCreate.
        injectFragmentArguments_();
        // The image adapter is set after the arguments are injected; the other beans and the
        // preferences are set before them.
        mImagesAdapter = ImagesAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A fresh builder each time; its build is the way to give this fragment its arguments.
     */
    public static PendingSubmissionFragment_.FragmentBuilder_ builder() {
        return new PendingSubmissionFragment_.FragmentBuilder_();
    }

    /**
     * A missing argument keeps the field's default.
     */
    private void injectFragmentArguments_() {
        // A fragment made with new and without arguments gets null here, and all four fields keep
        // their defaults.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(ARG_ORDER_CODE_ARG)) {
                argOrderCode = args_.getString(ARG_ORDER_CODE_ARG);
            }
            if (args_.containsKey(ARG_TOTAL_COUNT_ARG)) {
                argTotalCount = args_.getString(ARG_TOTAL_COUNT_ARG);
            }
            if (args_.containsKey(ARG_IS_FIX_ORDER_ARG)) {
                argIsFixOrder = args_.getBoolean(ARG_IS_FIX_ORDER_ARG);
            }
            if (args_.containsKey(PIC_PATH_LIST_ARG)) {
                // The list stored is the one returned by the Bundle, so whatever the caller put
                // through picPathList is what the fragment works with.
                picPathList = args_.getStringArrayList(PIC_PATH_LIST_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mFullListView = hasViews.internalFindViewById(R.id.fullheight_listview);
        gridview_images = hasViews.internalFindViewById(R.id.gridview_images);
        mAmountTextView = hasViews.internalFindViewById(R.id.amount);
        mOrderDetailLayout = hasViews.internalFindViewById(R.id.order_detail_layout);
        mSubmitArea = hasViews.internalFindViewById(R.id.submit_area);
        mSubmitSuccessLayout = hasViews.internalFindViewById(R.id.submit_success_layout);
        mSubmitOrderCode = hasViews.internalFindViewById(R.id.submit_order_code);
        mSubmitPrompt = hasViews.internalFindViewById(R.id.submit_prompt);
        mOkButton = hasViews.internalFindViewById(R.id.submit_success_to_pay);
        mAmountLayoutView = hasViews.internalFindViewById(R.id.amount_layout);
        amount_view_layout = hasViews.internalFindViewById(R.id.amount_view_layout);
        tv_up = hasViews.internalFindViewById(R.id.tv_up);
        rl_campaigns = hasViews.internalFindViewById(R.id.rl_campaigns);
        tv_campaigns = hasViews.internalFindViewById(R.id.tv_campaigns);
        tv_down = hasViews.internalFindViewById(R.id.tv_down);
        memo = hasViews.internalFindViewById(R.id.memo);
        selected_layout = hasViews.internalFindViewById(R.id.selected_layout);
        sv = hasViews.internalFindViewById(R.id.sv);
        mReceivablesTextView = hasViews.internalFindViewById(R.id.receivables);
        mTopbar = hasViews.internalFindViewById(R.id.topbar);
        invoice = hasViews.internalFindViewById(R.id.invoice);
        text_image_count = hasViews.internalFindViewById(R.id.text_image_count);
        mExpectDateText = hasViews.internalFindViewById(R.id.expect_date);
        mExpectDateLayout = hasViews.internalFindViewById(R.id.expect_date_layout);
        // These four views need only a click listener, so they are kept as locals rather than
        // fields.
        View view_submit_success = hasViews.internalFindViewById(R.id.submit_success);
        View view_submit = hasViews.internalFindViewById(R.id.submit);
        View view_Invoice = hasViews.internalFindViewById(R.id.Invoice);
        View view_memo_layout = hasViews.internalFindViewById(R.id.memo_layout);
        if (rl_campaigns != null) {
            rl_campaigns.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A click on the campaigns row calls camClick.
                    PendingSubmissionFragment_.this.camClick();
                }

            });
        }
        if (view_submit_success != null) {
            view_submit_success.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PendingSubmissionFragment_.this.submitSuccess(view);
                }

            });
        }
        // mOkButton is both a field and a click target, so the superclass can show or hide it, and
        // clicks call submitSuccessToPay.
        if (mOkButton != null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PendingSubmissionFragment_.this.submitSuccessToPay(view);
                }

            });
        }
        if (view_submit != null) {
            view_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PendingSubmissionFragment_.this.preSubmit(view);
                }

            });
        }
        if (mExpectDateLayout != null) {
            mExpectDateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PendingSubmissionFragment_.this.setExpectDate();
                }

            });
        }
        if (view_Invoice != null) {
            view_Invoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PendingSubmissionFragment_.this.setInvoice();
                }

            });
        }
        if (view_memo_layout != null) {
            view_memo_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PendingSubmissionFragment_.this.memoClick();
                }

            });
        }
        if (gridview_images != null) {
            gridview_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the grid position is passed; for example, a tap on the third image
                    // calls onImageItemClicked(2).
                    PendingSubmissionFragment_.this.onImageItemClicked(position);
                }

            });
        }
        // Runs after every field and listener is bound, so afterViews can fill the list, the grid
        // and the amount views.
        afterViews();
    }

    /**
     * Results of the activities this fragment started itself: 242 is the camera, 241 the gallery.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handles the result first, then the request code picks which handler also
        // gets it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 242:
                // The camera handler receives both the result code and the intent.
                PendingSubmissionFragment_.this.getCameraData(resultCode, data);
                break;
            case 241:
                // The gallery handler receives only the intent; the result code is not passed on.
                PendingSubmissionFragment_.this.getUploadImagePath(data);
                break;
        }
    }

    @Override
    protected void showlist() {
        // showlist, show and finishActivity each run their superclass bodies on the UI thread, so
        // work running on a background thread can call them.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PendingSubmissionFragment_.super.showlist();
            }

        }, 0L);
    }

    @Override
    protected void show(final String result, final String code, final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // All three strings are captured as final and passed unchanged to the superclass
                // on the UI thread.
                PendingSubmissionFragment_.super.show(result, code, msg);
            }

        }, 0L);
    }

    @Override
    protected void finishActivity() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PendingSubmissionFragment_.super.finishActivity();
            }

        }, 0L);
    }

    @Override
    protected void comfirmorder() {
        // comfirmorder, syncLastOrderPrice, submit and submitOrder each go to the pool with no id
        // and no serial queue, so they may run at the same time as one another.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PendingSubmissionFragment_.super.comfirmorder();
                } catch (final Throwable e) {
                    // A Throwable from the superclass body goes to the default uncaught exception
                    // handler instead of being lost on the pool thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void syncLastOrderPrice() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PendingSubmissionFragment_.super.syncLastOrderPrice();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void submit(final View v) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The view is captured as final and passed to the superclass body on the pool
                    // thread, so that body must not touch the view directly.
                    PendingSubmissionFragment_.super.submit(v);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void submitOrder(final View v) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PendingSubmissionFragment_.super.submitOrder(v);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PendingSubmissionFragment_.FragmentBuilder_, PendingSubmissionFragment>
    {

        @Override
        public PendingSubmissionFragment build() {
            // The subclass is created so that injection runs; setArguments hands it the builder's
            // bundle.
            PendingSubmissionFragment_ fragment_ = new PendingSubmissionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns the same builder, so calls can be chained; for
         * example, builder().argOrderCode(a).argIsFixOrder(true).build() sets two keys, and the
         * other two fields keep their defaults.
         */
        public PendingSubmissionFragment_.FragmentBuilder_ argOrderCode(String argOrderCode) {
            args.putString(ARG_ORDER_CODE_ARG, argOrderCode);
            return this;
        }

        public PendingSubmissionFragment_.FragmentBuilder_ argTotalCount(String argTotalCount) {
            args.putString(ARG_TOTAL_COUNT_ARG, argTotalCount);
            return this;
        }

        public PendingSubmissionFragment_.FragmentBuilder_ argIsFixOrder(boolean argIsFixOrder) {
            args.putBoolean(ARG_IS_FIX_ORDER_ARG, argIsFixOrder);
            return this;
        }

        /**
         * Stored with putStringArrayList and read with getStringArrayList in
         * injectFragmentArguments_, so the same list type is used on both sides.
         */
        public PendingSubmissionFragment_.FragmentBuilder_ picPathList(ArrayList<String> picPathList) {
            args.putStringArrayList(PIC_PATH_LIST_ARG, picPathList);
            return this;
        }

    }

}
