/*
 * Connects MainRegisterFragment to its preferences, helper beans and views, and chooses the thread
 * for each overridden work method. onCreate installs this fragment's own view-change notifier
 * while init_ fills in the injected fields, then restores the previous one. onCreateView keeps the
 * inflated view in contentView_, and every view lookup reads from it. onViewCreated fires
 * onViewChanged, which binds six views, attaches their listeners and calls afterViews last. The
 * work overrides keep the superclass bodies unchanged: each one either queues its body on the
 * BackgroundExecutor pool or runs it on the UI thread.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.DeviceInformation_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONArray;

/**
 * Generated subclass of MainRegisterFragment: injects the preferences, application and beans,
 * inflates fragment_main_register, binds the fields, clicks, focus changes and text watchers, and
 * runs the background and UI-thread methods on their threads. countDown runs under the id
 * "countDown", which registerShopProgress cancels. MainActivity creates it with new.
 */
public final class MainRegisterFragment_
    extends MainRegisterFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds only this fragment's listener, so the view-bound event reaches onViewChanged here and
     * not any other component.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The view used by internalFindViewById; it is null before onCreateView and again after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The library registers listeners with whichever notifier is current, so this one is
        // swapped in before init_ registers this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the preference, application and bean fields are already
        // set when the superclass's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later registrations elsewhere from landing on
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after the view is destroyed, every lookup gives null; onViewChanged
        // then skips the listener for that view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority, and the layout is inflated only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_main_register, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView, so later lookups return null and the old view
        // hierarchy is not kept alive.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The two preference wrappers are built fresh on each creation, while the application and
        // the beans come from their getInstance_ calls with the host activity.
        mAppPref = new AppPref_(getActivity());
        mInterfacePref = new InterfacePref_(getActivity());
        mApp = MainApplication_.getInstance();
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
        mDeviceInformation = DeviceInformation_.getInstance_(getActivity());
        mSQLiteHelper = SQLiteHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the view exists, so the lookups in onViewChanged find the inflated
        // children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mAccountIDView = hasViews.internalFindViewById(R.id.edittext_acount_id);
        mTelView = hasViews.internalFindViewById(R.id.edittext_tel);
        mGetCodeView = hasViews.internalFindViewById(R.id.button_get_validation_code);
        mActivationCodeView = hasViews.internalFindViewById(R.id.edittext_activation_code);
        mRegView = hasViews.internalFindViewById(R.id.button_ok);
        mContactSalesView = hasViews.internalFindViewById(R.id.textview_contact_sales);
        if (mContactSalesView != null) {
            mContactSalesView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainRegisterFragment_.this.webView();
                }

            });
        }
        if (mGetCodeView != null) {
            mGetCodeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainRegisterFragment_.this.onGetValidationCodeClicked(view);
                }

            });
        }
        if (mRegView != null) {
            mRegView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainRegisterFragment_.this.onOKButtonClicked(view);
                }

            });
        }
        // getAPIAddress is called both when the field gains focus and when it loses it; hasFocus
        // tells the two cases apart.
        if (mAccountIDView != null) {
            mAccountIDView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    MainRegisterFragment_.this.getAPIAddress(view, hasFocus);
                }

            });
        }
        // The telephone field gets both this focus listener and the text watcher below.
        if (mTelView != null) {
            mTelView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    MainRegisterFragment_.this.getAPIAddress(view, hasFocus);
                }

            });
        }
        if (mActivationCodeView != null) {
            // Only afterTextChanged does work, so setRegButtonState sees the activation code text
            // after each edit is complete.
            mActivationCodeView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    MainRegisterFragment_.this.setRegButtonState(s);
                }

            });
        }
        if (mTelView != null) {
            mTelView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    MainRegisterFragment_.this.setGetCodeButtonState(s);
                }

            });
        }
        // Runs last, after every field and listener is in place, so afterViews can rely on all of
        // them.
        afterViews();
    }

    @Override
    protected void wrongAccountID() {
        // Runs the superclass body on the UI thread, so work running on a background thread can
        // call this override to update views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainRegisterFragment_.super.wrongAccountID();
            }

        }, 0L);
    }

    @Override
    protected void showShopList(final View view, final JSONArray shops) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainRegisterFragment_.super.showShopList(view, shops);
            }

        }, 0L);
    }

    @Override
    protected void setActivationCode(final String code) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainRegisterFragment_.super.setActivationCode(code);
            }

        }, 0L);
    }

    @Override
    protected void setGetCodeCountDownText(final int i) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainRegisterFragment_.super.setGetCodeCountDownText(i);
            }

        }, 0L);
    }

    @Override
    protected void checkDevice() {
        // Goes to the shared pool with no id, no delay and no serial queue, so repeated calls may
        // overlap.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainRegisterFragment_.super.checkDevice();
                } catch (final Throwable e) {
                    // A failure on the pool thread goes to the app-wide default handler instead of
                    // ending inside the executor without notice.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void getValidationCodeProgress(final View view, final String shop_id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainRegisterFragment_.super.getValidationCodeProgress(view, shop_id);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void registerShopProgress(final View view) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainRegisterFragment_.super.registerShopProgress(view);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void countDown() {
        // The id "countDown" is the key that a cancel call uses to stop this task; the other
        // background tasks use the empty id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("countDown", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainRegisterFragment_.super.countDown();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
