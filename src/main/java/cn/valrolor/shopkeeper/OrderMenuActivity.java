/*
 * Menu screen for a shop's daily ordering, where each button runs a chain of server checks and
 * syncs before opening the matching screen. The chains are built from Runnables passed to
 * background methods that share one serial executor keyed by TAG. The steps therefore run one
 * after another off the UI thread, and each next step is queued from inside the previous one.
 * Orders and details are stored through SQLiteHelper, and today's order is read back from the
 * database rather than from the response. The ordering-method setting decides whether the
 * new-order and change-order entries are visible.
 */
package cn.valrolor.shopkeeper;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("WeakerAccess")
@EActivity(R.layout.activity_order_menu)
public class OrderMenuActivity extends BaseActivity {

    /**
     * Values of the orderMethod setting: 1 shows the single-order entries and 2 hides them.
     */
    private final static int ORDER_METHOD_ONE_ORDER = 1;
    private final static int ORDER_METHOD_MUCH_ORDER = 2;
    /**
     * Also serves as the serial key for the background tasks, so dailyOrderCheck,
     * syncOrdersProgress and syncOrderDetailsProgress never run at the same time.
     */
    private static final String TAG = "OrderMenuActivity";

    @ViewById(R.id.order_now)
    RelativeLayout mOrderNowLayout;

    @ViewById(R.id.order_change)
    RelativeLayout mOrderChangeLayout;

    @App
    MainApplication mApp;

    @Pref
    SettingPref_ mSettingPref;

    @Pref
    AppPref_ mAppPref;

    @Bean
    SQLiteHelper mSQLiteHelper;

    @ViewById(R.id.topbar)
    Topbar mTopbar;

    @Bean
    WebClientHelper mWebClientHelper;
    /**
     * Filled by syncOrderDetailsProgress and read by openViewOrder, which the view chain calls
     * only after that fetch has run.
     */
    private ArrayList<Integer> cam_idList = new ArrayList<>();

    // ------------------------------------------------------------------------
    // Lifecycle event handler
    // ------------------------------------------------------------------------

    @AfterInject
    protected void afterInject() {
        mApp.registerActivity(this);
    }

    @AfterViews
    protected void afterViews() {
        // With orderMethod 2 both layouts become GONE. Value 1, and any other value through the
        // default branch, shows them.
        switch (mSettingPref.orderMethod().get()) {
            case ORDER_METHOD_MUCH_ORDER:
                mOrderNowLayout.setVisibility(View.GONE);
                mOrderChangeLayout.setVisibility(View.GONE);
                break;
            case ORDER_METHOD_ONE_ORDER:
            default:
                mOrderNowLayout.setVisibility(View.VISIBLE);
                mOrderChangeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mApp.unregisterActivity(this);
        super.onDestroy();
    }


    @Click(R.id.wxzf)
    protected void wxzf() {
        // Opens AliPayActivity directly, without any server check or sync.
        AliPayActivity_.intent(this).start();
    }

    // ------------------------------------------------------------------------
    // Event handler
    // ------------------------------------------------------------------------

    @Click(R.id.order_now)
    @SupposeUiThread
    protected void onNewOrderCreate() {
        showProgress(true, R.string.loading);
        // edit_order is sent as "0" here. The Runnable runs on the background thread, and only
        // when the server answers OK.
        dailyOrderCheck(false, new Runnable() {
            @Override
            public void run() {
                openNewOrder();
                showProgress(false, null);
            }
        });
    }

    @Click(R.id.order_now_view)
    @SupposeUiThread
    protected void onViewOrderClicked() {
        showProgress(true, R.string.loading);
        // Orders are resynced with cleanDData true first, so getTodayOrder reads the refreshed
        // rows on success and the existing ones on failure.
        syncOrdersProgress(new Runnable() {
            @Override
            public void run() {
                final DailyOrderInfo dailyOrderInfo = mSQLiteHelper.getTodayOrder();
                if (dailyOrderInfo == null) {
                    // Showing a message while hiding the spinner ends the chain when there is no
                    // order for today.
                    showProgress(false, R.string.order_menu_alert_no_today_order);
                } else {
                    syncOrderDetailsProgress(dailyOrderInfo.getOrderCode(), new Runnable() {
                        @Override
                        public void run() {
                            openViewOrder(dailyOrderInfo.getOrderCode());
                            showProgress(false, null);
                        }
                    });
                }
            }
        });
    }

    @Click(R.id.order_change_now)
    @SupposeUiThread
    protected void onModifyOrderClicked() {
        showProgress(true, R.string.loading);
        // Editing needs three checks to pass: the server allows it (edit_order "1"), today's order
        // exists locally after a resync, and its status is still STATE_NOT_CONFIRM.
        dailyOrderCheck(true, new Runnable() {
            @Override
            public void run() {
                syncOrdersProgress(new Runnable() {
                    @Override
                    public void run() {
                        final DailyOrderInfo dailyOrderInfo = mSQLiteHelper.getTodayOrder();
                        if (dailyOrderInfo == null) {
                            showProgress(false, R.string.order_menu_alert_no_today_order);
                        } else if (dailyOrderInfo.getStatus() != DailyOrderInfo.STATE_NOT_CONFIRM) {
                            // The same message dailyOrderCheck shows for ERR124 when editing.
                            showProgress(false, R.string.alert_when_order_confirmed);
                        } else {
                            syncOrderDetailsProgress(dailyOrderInfo.getOrderCode(), new Runnable() {
                                @Override
                                public void run() {
                                    // Details are synced before the edit screen opens, so it finds
                                    // the order's details stored locally.
                                    openModifyOrder(dailyOrderInfo.getOrderCode());
                                    showProgress(false, null);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    @Click(R.id.history_order)
    protected void onHistoryOrderClicked() {
        showProgress(true, R.string.loading);
        syncOrdersProgress(new Runnable() {
            @Override
            public void run() {
                // Opens the history screen after the local orders have been resynced, whether that
                // sync succeeded or not.
                openHistoryOrder();
                showProgress(false, null);
            }
        });
    }

    @Click(R.id.new_order)
    protected void onExamineOrderClicked() {
        // The two examine entries differ only in the mode extra and run no sync before opening.
        openExamineOrderList(ExamineOrderListActivity.MODE_EXAMINE_ORDERS);

    }

    @Click(R.id.view_order)
    protected void onViewExaminedOrderClicked() {
        openExamineOrderList(ExamineOrderListActivity.MODE_EXAMINED_HISTORY_ORDERS);
    }


    // ------------------------------------------------------------------------
    // UI Thread
    // ------------------------------------------------------------------------

    @UiThread
    protected void openNewOrder() {
        // @UiThread lets the background chains call these openers directly; the activity start is
        // posted to the main thread.
        OrderActivity_.intent(this).start();
    }

    @UiThread
    protected void openViewOrder(String orderCode) {
        OrderDetailActivity_.intent(this)
                .extraOrderCode(orderCode)
                .cam_idList(cam_idList)
                .start();

    }

    @UiThread
    protected void openModifyOrder(String orderCode) {
        OrderActivity_.intent(this)
                .extraOrderCode(orderCode)
                .start();

    }

    @UiThread
    protected void openHistoryOrder() {
        OrderListActivity_.intent(this).start();

    }

    @UiThread
    protected void openExamineOrderList(int numMode) {
        ExamineOrderListActivity_.intent(this).extraMode(numMode).start();

    }

    // ------------------------------------------------------------------------
    // Background Task
    // ------------------------------------------------------------------------
    @Background(serial = TAG)
    protected void dailyOrderCheck(boolean editOrderFlg, final Runnable runIfSucceed) {
        // Maps the server's answer to a result. OK continues the chain. An unavailable shop shows
        // the server's text, and when the dialog is dismissed the shop is unbound and the app
        // restarts. ERR124 shows the already-ordered or already-confirmed message depending on
        // editOrderFlg, ERR132 shows the no-order message, and anything else shows the server's
        // own error text.
        try {
            CommonResult commonResult = mWebClientHelper.create("order/is-new-order-allowed")
                    .put("edit_order", editOrderFlg ? "1" : "0")
                    .doPost();
            if (TextUtils.equals(commonResult.getStatus(), "OK")) {
                // The continuation runs synchronously inside this serial task, so any background
                // call it makes is queued to start after this one ends.
                runIfSucceed.run();
            } else if (WebClientHelper.isShopUnavailable(commonResult)) {
                showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mApp.unBindShop();
                        mApp.restart(OrderMenuActivity.this);
                    }
                });
                // The spinner is hidden at once; the unbind and restart happen only when the
                // dialog button is tapped.
                showProgress(false, null);
            } else if ("ERR124".equals(commonResult.getErrorCode())) {
                if (editOrderFlg) {
                    showProgress(false, R.string.alert_when_order_confirmed);
                } else {
                    showProgress(false, R.string.order_menu_alert_already_has_today_order);
                }
            } else if ("ERR132".equals(commonResult.getErrorCode())) {
                showProgress(false, R.string.order_menu_alert_no_today_order);
            } else {
                showProgress(false, commonResult.getErrorMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one thrown inside runIfSucceed, ends with the network error
            // message.
            showProgress(false, R.string.internet_error);
        }
    }

    @Background(serial = TAG)
    protected void syncOrdersProgress(final Runnable runnable) {
        try {
            CommonResult commonResult = mWebClientHelper.create("order/get-order-by-date")
                    .doPost();
            if (TextUtils.equals(commonResult.getStatus(), "OK")) {
                // Sends no date and passes true as cleanDData. The array goes to syncOrders
                // without the empty check used on the list screen.
                mSQLiteHelper.syncOrders(commonResult.getDataArray(), true);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "syncOrdersProgress Exception", e);
        }
        // The continuation runs whether or not the sync succeeded, so callers read whatever the
        // local database holds.
        runnable.run();

    }

    @Background(serial = TAG)
    protected void syncOrderDetailsProgress(String orderCode, final Runnable runnable) {
        try {
            // Cleared first, so campaign ids from an earlier order never reach the next detail
            // screen.
            cam_idList.clear();
            CommonResult commonResult = mWebClientHelper.create("order/get-order-details")
                    .put("order_code", orderCode)
                    .doPost();
            if (TextUtils.equals(commonResult.getStatus(), "OK")) {
                mSQLiteHelper.syncOrderDetails(commonResult.getData());

                JSONArray jsonCampaingArray = commonResult.getData().optJSONArray("cps_json");
                if (jsonCampaingArray != null) {
                    try {
                        for (int i = 0; i < jsonCampaingArray.length(); i++) {

                            // optInt yields 0 for a campaign without an id. A malformed element
                            // stops the loop, and the ids gathered so far are kept.
                            cam_idList.add(jsonCampaingArray.getJSONObject(i).optInt("id"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "syncOrderDetailsProgress Exception", e);
        }
        // Runs after success or failure, so the chain always goes on to open the detail or edit
        // screen.
        runnable.run();


    }

}
