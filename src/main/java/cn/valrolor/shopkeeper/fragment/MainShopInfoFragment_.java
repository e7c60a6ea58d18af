/*
 * Connects MainShopInfoFragment to its preferences, helper beans and the name, address and
 * telephone fields. The notifier swap in onCreate registers this fragment so that onViewCreated
 * can bind the views and the OK button, then call afterViews. loadShopInfo runs its superclass
 * body on a pool thread and loadedShopInfo runs its body on the UI thread, so the three shop
 * strings can be passed back to the view after the load.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.DeviceInformation_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MainShopInfoFragment: injects the preferences, application and beans,
 * inflates fragment_main_shop_info, binds the fields and the OK click, and runs loadShopInfo in
 * the background and loadedShopInfo on the UI thread. MainActivity creates it with new.
 */
public final class MainShopInfoFragment_
    extends MainShopInfoFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ reach this fragment's own notifier; the
        // previous one is put back right after super.onCreate.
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
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass gives no view; it is not attached here because the
            // fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_main_shop_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lookups after the view is gone return null instead of reaching into a detached
        // hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Unlike the register fragment, no database helper is injected here.
        mAppPref = new AppPref_(getActivity());
        mInterfacePref = new InterfacePref_(getActivity());
        mApp = MainApplication_.getInstance();
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
        mDeviceInformation = DeviceInformation_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNameView = hasViews.internalFindViewById(R.id.edittext_name);
        mAddressView = hasViews.internalFindViewById(R.id.edittext_address);
        mTelView = hasViews.internalFindViewById(R.id.edittext_tel);
        // The OK button is kept only in a local variable, because the only thing it needs is the
        // click listener that calls shopInfoOK.
        View view_button_ok = hasViews.internalFindViewById(R.id.button_ok);
        if (view_button_ok != null) {
            view_button_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainShopInfoFragment_.this.shopInfoOK();
                }

            });
        }
        // Called after the three fields are bound, so afterViews can fill them or start a load.
        afterViews();
    }

    @Override
    protected void loadedShopInfo(final String shop_name, final String shop_address, final String shop_tel) {
        // All three strings are captured as final and passed unchanged to the superclass on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainShopInfoFragment_.super.loadedShopInfo(shop_name, shop_address, shop_tel);
            }

        }, 0L);
    }

    @Override
    protected void loadShopInfo() {
        // No id and no serial queue are set, so this task cannot be cancelled by id, and repeated
        // loads may run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainShopInfoFragment_.super.loadShopInfo();
                } catch (final Throwable e) {
                    // Errors go to the default uncaught exception handler, the same as errors on
                    // any other thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
