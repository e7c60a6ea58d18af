/*
 * Stores the application's static instance, then the database and web helpers, before the
 * superclass's onCreate runs. It also moves session-timeout checking and API-address lookup to
 * background threads. The three callbacks given to getAPIAddressProgress are passed on unchanged,
 * so which of them runs is decided by the superclass.
 */
package cn.valrolor.shopkeeper;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;

public final class MainApplication_ extends MainApplication {

    /**
     * A single static reference that every activity's init_ reads through getInstance.
     */
    private static MainApplication INSTANCE_;

    /**
     * The instance set when the application was created; null before onCreate.
     */
    public static MainApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // The instance and the beans are set before MainApplication.onCreate runs, so its body
        // can use them.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
    }

    @Override
    protected void startCheckSessionTimeout() {
        // The caller returns at once, and the timeout check runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainApplication_.super.startCheckSessionTimeout();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getAPIAddressProgress(final String accountID, final Runnable runIsSucceed, final Runnable runIfFailed, final Runnable runIfException) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The account id and the three callbacks are captured as final and reach the
                    // superclass on a background thread.
                    MainApplication_.super.getAPIAddressProgress(accountID, runIsSucceed, runIfFailed, runIfException);
                } catch (final Throwable e) {
                    // An exception is handed to the default uncaught-exception handler instead of
                    // being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
