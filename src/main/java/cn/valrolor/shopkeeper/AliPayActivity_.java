/*
 * Wires AliPayActivity at run time through a subclass. onCreate injects the preferences, the
 * application and the helper beans, then sets the layout; setContentView notifies onViewChanged,
 * which binds the views and calls afterViews. The overridden background methods hand their
 * super-call to BackgroundExecutor, and the UI-thread ones hand theirs to UiThreadExecutor, so
 * callers in the base class return at once and the work runs on the right thread. An intent
 * builder starts this concrete class.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.modules.WXPayClientHelper_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import com.tencent.mm.sdk.modelpay.PayReq;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AliPayActivity_
    extends AliPayActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current while init_ registers onViewChanged with it,
        // and the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after injection and afterInject, triggers onViewChanged and so
        // afterViews; mApp and the helpers are already set by the time syncTodayOrder starts.
        setContentView(R.layout.activity_ali_pay);
    }

    private void init_(Bundle savedInstanceState) {
        this.mSettingPref = new SettingPref_(this);
        this.mInterfacePref = new InterfacePref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        this.mWXPayClientHelper = WXPayClientHelper_.getInstance_(this);
        // afterInject runs only after every injected field is set, so registerActivity gets a
        // non-null mApp.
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

    public static AliPayActivity_.IntentBuilder_ intent(Context context) {
        return new AliPayActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mOrderCodeView = hasViews.internalFindViewById(R.id.textview_order_code);
        this.mPayFeeView = hasViews.internalFindViewById(R.id.textview_pay_fee);
        this.mPayButton = hasViews.internalFindViewById(R.id.button_pay);
        // The click listener is attached only when the layout has a pay button.
        if (this.mPayButton != null) {
            this.mPayButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AliPayActivity_.this.onPayClicked();
                }

            });
        }
        // afterViews runs last, once every view field is bound.
        afterViews();
    }

    @Override
    public void showTodayOrder() {
        // syncTodayOrder calls this from a background thread; the task moves the work to the main
        // thread, where views may be touched.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AliPayActivity_.super.showTodayOrder();
            }

        }, 0L);
    }

    @Override
    public void sendPayReq(final PayReq req) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AliPayActivity_.super.sendPayReq(req);
            }

        }, 0L);
    }

    @Override
    public void syncTodayOrder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AliPayActivity_.super.syncTodayOrder();
                } catch (final Throwable e) {
                    // A throwable that escapes the base method goes to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void unifiedOrder() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AliPayActivity_.super.unifiedOrder();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void queryPayResult() {
        // Each broadcast queues its own task, so two broadcasts in a row run two queries.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    AliPayActivity_.super.queryPayResult();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AliPayActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AliPayActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the result comes back to that activity; from any other context the
            // activity is started without a result.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // This builder calls Activity.startActivityForResult directly, not through
                // ActivityCompat.
                activity.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
