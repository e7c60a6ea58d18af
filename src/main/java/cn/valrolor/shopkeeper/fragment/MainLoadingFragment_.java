/*
 * Connects MainLoadingFragment to fragment_main_loading and its helpers: onCreate injects the
 * application, two preferences and the database and web client beans, and the view-created
 * notification binds the splash image and calls afterViews. Four methods that touch the UI (the
 * update dialog, the failure dialog, and the progress maximum and value) choose their thread by
 * comparing the current thread with the main looper's. Splash, version check, file download and
 * shop-info refresh are queued on a background executor, so worker code can call the four UI
 * methods and still have the view work happen on the main thread.
 */
package cn.valrolor.shopkeeper.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.json.JSONObject;

/**
 * Generated subclass of MainLoadingFragment: injects the application, preferences and beans,
 * inflates fragment_main_loading, binds the splash image and runs the background and UI-thread
 * methods on their threads. The UI-thread methods use REUSE, so a call made on the main thread
 * runs at once. MainActivity creates it with new.
 */
public final class MainLoadingFragment_
    extends MainLoadingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the registration done in init_, then restores the
        // previous one after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate so mApp, both preferences and both helpers are already
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null before the view exists or after it is destroyed, so mImageView would be null if
        // bound outside that window.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the parent supplies no view, unattached, because the
        // fragment manager attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_loading, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later lookups cannot reach the destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApplication_.getInstance();
        mInterfacePref = new InterfacePref_(getActivity());
        mSettingPref = new SettingPref_(getActivity());
        mSQLiteHelper = SQLiteHelper_.getInstance_(getActivity());
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which binds mImageView before calling afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mImageView = hasViews.internalFindViewById(R.id.image);
        afterViews();
    }

    @Override
    public void showUpdateAvailabDialog(final JSONObject jsonServerVersion, final PackageInfo localPackageInfo) {
        // From another thread both arguments are captured as finals and the dialog opens once the
        // main looper reaches the posted task, after this method has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MainLoadingFragment_.super.showUpdateAvailabDialog(jsonServerVersion, localPackageInfo);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainLoadingFragment_.super.showUpdateAvailabDialog(jsonServerVersion, localPackageInfo);
            }

        }, 0L);
    }

    @Override
    protected void setMax(final int progressMax) {
        // Tasks posted from one worker with zero delay run in posting order, so setMax(100)
        // followed by setProgress(40) applies the maximum before the value.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MainLoadingFragment_.super.setMax(progressMax);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainLoadingFragment_.super.setMax(progressMax);
            }

        }, 0L);
    }

    @Override
    protected void setProgress(final int progress) {
        // Same thread check as setMax, so a progress update issued on the main thread takes effect
        // before the call returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MainLoadingFragment_.super.setProgress(progress);
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainLoadingFragment_.super.setProgress(progress);
            }

        }, 0L);
    }

    @Override
    protected void showUpdateFailedDialog() {
        // Same thread check as the other UI methods, so this can be called from any background
        // step here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MainLoadingFragment_.super.showUpdateFailedDialog();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainLoadingFragment_.super.showUpdateFailedDialog();
            }

        }, 0L);
    }

    @Override
    protected void splash(final int wait) {
        // wait is passed unchanged to the parent's splash, which runs on a worker so the main
        // thread is not held while it executes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoadingFragment_.super.splash(wait);
                } catch (final Throwable e) {
                    // A failure is handed to the default uncaught-exception handler instead of
                    // vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void checkServerVersion() {
        // Returns immediately; the parent's checkServerVersion runs on a worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoadingFragment_.super.checkServerVersion();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void downloadFile(final String strURL, final String filePath) {
        // Public and backgrounded: the caller regains control before the parent's downloadFile has
        // started or finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoadingFragment_.super.downloadFile(strURL, filePath);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void refreshShopInfo() {
        // Also queued on the background executor, so the parent's refreshShopInfo runs off the
        // main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoadingFragment_.super.refreshShopInfo();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
