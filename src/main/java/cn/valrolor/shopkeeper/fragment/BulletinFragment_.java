/*
 * Shows one bulletin that is passed in as a Parcelable argument, and ties the fragment lifecycle
 * to the hooks of BulletinFragment. builder() puts the BulletinInfo in the arguments bundle, and
 * onCreate reads it back. onCreateView supplies the view, and onViewCreated fires the notification
 * that looks up the widgets, attaches both clicks and calls afterViews.
 * readBulletinToServerProgress is moved to a background thread, and readBulletinToServerFinished
 * is moved back to the UI thread.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of BulletinFragment: injects the bulletin argument, the beans and the
 * preference, inflates fragment_bulletin, binds the views and clicks, and runs the background and
 * UI-thread methods on their threads. Create it through builder().
 */
public final class BulletinFragment_
    extends BulletinFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String ARG_BULLETIN_INFO_ARG = "argBulletinInfo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so that the registration inside init_
        // attaches to it. The previous notifier comes back after super.onCreate, so init_ must
        // stay between the two replaceNotifier calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // There is no view before onCreateView or after onDestroyView, so lookups return null and
        // onViewChanged skips the click bindings.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by BulletinFragment.onCreateView wins; fragment_bulletin is inflated
        // only when that call returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bulletin, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference makes later lookups return null instead of searching the
        // destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
        mSQLiteHelper = SQLiteHelper_.getInstance_(getActivity());
        mInterfacePref = new InterfacePref_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only now, once contentView_ is set, so the lookups find the inflated
        // widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BulletinFragment_.FragmentBuilder_ builder() {
        return new BulletinFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // If there are no arguments or the key is missing, argBulletinInfo keeps its current
        // value; a bean that is present is rebuilt through BulletinInfo.CREATOR.
        if (args_ != null) {
            if (args_.containsKey(ARG_BULLETIN_INFO_ARG)) {
                argBulletinInfo = args_.getParcelable(ARG_BULLETIN_INFO_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTopbar = hasViews.internalFindViewById(R.id.topbar);
        mBackButton = hasViews.internalFindViewById(R.id.button_back);
        mReadButton = hasViews.internalFindViewById(R.id.button_read);
        mWebView = hasViews.internalFindViewById(R.id.webview);
        mTimeView = hasViews.internalFindViewById(R.id.textview_time);
        if (mBackButton != null) {
            mBackButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BulletinFragment_.this.onBack();
                }

            });
        }
        if (mReadButton != null) {
            mReadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BulletinFragment_.this.onReadButtonClicked(view);
                }

            });
        }
        // afterViews runs last, after every widget field is assigned and both clicks are bound.
        afterViews();
    }

    @Override
    protected void readBulletinToServerFinished() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // Calls the superclass body, because calling this override would post the task
                // again; the body runs on the main thread with no delay.
                BulletinFragment_.super.readBulletinToServerFinished();
            }

        }, 0L);
    }

    @Override
    protected void readBulletinToServerProgress() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Runs the superclass body off the UI thread; any Throwable goes to the
                    // default uncaught exception handler rather than being lost inside the
                    // executor.
                    BulletinFragment_.super.readBulletinToServerProgress();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BulletinFragment_.FragmentBuilder_, BulletinFragment>
    {

        @Override
        public BulletinFragment build() {
            BulletinFragment_ fragment_ = new BulletinFragment_();
            // injectFragmentArguments_ reads this bundle back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BulletinFragment_.FragmentBuilder_ argBulletinInfo(BulletinInfo argBulletinInfo) {
            // The bean is flattened by BulletinInfo.writeToParcel under ARG_BULLETIN_INFO_ARG.
            args.putParcelable(ARG_BULLETIN_INFO_ARG, argBulletinInfo);
            return this;
        }

    }

}
