/*
 * Connects MainLoginFragment to fragment_main_login. onCreate injects the application, device
 * information, database and web client beans and four preferences. The view-created notification
 * binds the username, password and remember-password fields, routes the login button to onLogin,
 * then calls afterViews. Syncing users, caching help, sending the login log and syncing bulletins
 * are queued on a background executor, while syncBulletinFinished runs its parent body on the main
 * thread, whichever thread calls it.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.PushPref_;
import cn.valrolor.shopkeeper.util.DeviceInformation_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MainLoginFragment: injects the application, beans and preferences,
 * inflates fragment_main_login, binds the fields and the login click, and runs the background
 * and UI-thread methods on their threads. MainActivity creates it with new.
 */
public final class MainLoginFragment_
    extends MainLoginFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so init_ registers the listener into it, then
        // restores the previous notifier after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate so all eight injected fields are ready when it
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the onCreateView–onDestroyView window, which is why the login button is
        // null-checked below.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_main_login only when the parent returned no view, leaving attachment
        // to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so lookups after destruction return null instead of touching old views.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApplication_.getInstance();
        mDeviceInformation = DeviceInformation_.getInstance_(getActivity());
        mSQLiteHelper = SQLiteHelper_.getInstance_(getActivity());
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
        mAppPref = new AppPref_(getActivity());
        mHelpPref = new HelpPref_(getActivity());
        mInterfacePref = new InterfacePref_(getActivity());
        mPushPref = new PushPref_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged, which binds the fields and the login click before afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mUsernameView = hasViews.internalFindViewById(R.id.edittext_username);
        mPasswordView = hasViews.internalFindViewById(R.id.edittext_password);
        mRemenberPasswordView = hasViews.internalFindViewById(R.id.checkbox_remember_password);
        View view_button_login = hasViews.internalFindViewById(R.id.button_login);
        if (view_button_login != null) {
            view_button_login.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The clicked view is passed through to onLogin.
                    MainLoginFragment_.this.onLogin(view);
                }

            });
        }
        // Runs after the three fields and the click listener are set, so afterViews can rely on
        // them.
        afterViews();
    }

    @Override
    protected void syncBulletinFinished() {
        // On the main thread the parent body runs before this returns; from a worker it is posted,
        // so the caller continues before it runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MainLoginFragment_.super.syncBulletinFinished();
            return;
        }
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainLoginFragment_.super.syncBulletinFinished();
            }

        }, 0L);
    }

    @Override
    protected void syncUsers() {
        // Queued on the background executor; the parent's syncUsers runs on a worker and this call
        // returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoginFragment_.super.syncUsers();
                } catch (final Throwable e) {
                    // A failure is passed to the default uncaught-exception handler rather than
                    // being absorbed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void cacheHelp() {
        // The parent's cacheHelp also runs on a worker, independently of the other background
        // tasks in this class.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoginFragment_.super.cacheHelp();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void sendLoginLog() {
        // The login log is sent from a worker, so onLogin or any other caller is not held up by
        // it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoginFragment_.super.sendLoginLog();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void syncBulletin() {
        // Runs the parent's syncBulletin on a worker; any UI result has to go back through
        // syncBulletinFinished, which moves to the main thread itself.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainLoginFragment_.super.syncBulletin();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
