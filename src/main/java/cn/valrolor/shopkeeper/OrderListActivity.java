/*
 * Shows the shop's finished order history in a pull-to-refresh list backed by the local SQLite
 * store. Each sync runs in the background and stores the server's orders through SQLiteHelper. It
 * then returns to the UI thread, where the adapter reloads its rows from the database rather than
 * from the response. Tapping a row fetches that order's details and campaign ids into cam_idList,
 * then opens the detail screen with them. Pull-down reloads from the start, and a bottom button
 * appears once 30 or more rows are shown.
 */
package cn.valrolor.shopkeeper;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.SimplyTwoLineListItem;
import cn.valrolor.shopkeeper.view.SimplyTwoLineListItem_;
import cn.valrolor.shopkeeper.view.Topbar;
import cn.trinea.android.common.view.DropDownListView;

import com.pridevel.component.BaseActivity;

import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("WeakerAccess")
@EActivity(R.layout.activity_order_list)
public class OrderListActivity extends BaseActivity {

    @App
    MainApplication mApp;

    @Bean
    SQLiteHelper mSQLiteHelper;

    @ViewById(R.id.no_examined_order_data)
    RelativeLayout noData;

    @Bean
    WebClientHelper mWebClientHelper;
    @ViewById(R.id.topbar)
    Topbar mTopbar;

    /**
     * Created lazily by the first refreshOrderList call, so it stays null until a sync has
     * finished.
     */
    OrderListAdapter mOrderListAdapter;

    @ViewById(R.id.listview)
    DropDownListView mListView;

    @ViewById(R.id.no_order)
    TextView mNoOrderTextView;


    /**
     * Rows shown by the adapter. The whole list is replaced on every update, so nothing should
     * keep a reference to an old one.
     */
    private ArrayList<DailyOrderInfo> mOrders = new ArrayList<>();
    /**
     * Campaign ids of the most recently fetched order details. The background task writes them,
     * and they are read when the detail screen is opened.
     */
    private ArrayList<Integer> cam_idList = new ArrayList<>();


    // ------------------------------------------------------------------------
    // Lifecycle event handler
    // ------------------------------------------------------------------------

    @AfterInject
    protected void afterInject() {
        // Pairs with the unregister call in onDestroy, so the application tracks this activity
        // only while it is alive.
        mApp.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        mApp.unregisterActivity(this);
        super.onDestroy();
    }

    @AfterViews
    protected void afterViews() {
        showProgress(true, R.string.loading);

        // The first load passes a null date and false for cleanDData. The call at the end of this
        // method passes true, which is forwarded to SQLiteHelper.syncOrders.
        syncOrder(null, false);

        mListView.setDropDownStyle(true);
        mListView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                showProgress(true, R.string.loading);
                syncOrder(null, false);
                // syncOrder returns at once because it is a background method, so this label
                // records when the refresh started, not when the data arrived.
                mListView.onDropDownComplete(getString(R.string.update_at)
                        + Formatter.dateTime.format(new Date()));
            }
        });
        syncOrder(null, true);

    }


    @ItemClick(R.id.listview)
    void onOrderListItemClicked(int position) {
        showProgress(true, R.string.loading);
        Log.e("info", mListView.getItemAtPosition(position).toString());
        // The adapter index is position minus one, so list position 1 opens mOrders[0]. The
        // background task hides the spinner after the details fetch.
        syncOrderDetailsProgress(mOrderListAdapter.getItem(position - 1).getOrderCode());
    }


    // ------------------------------------------------------------------------
    // Background Task
    // ------------------------------------------------------------------------

    @Background
    protected void syncOrderDetailsProgress(String orderCode) {
        try {
            // Cleared before the request, so a failed or campaign-less response never carries ids
            // from a previously opened order.
            cam_idList.clear();
            CommonResult commonResult = mWebClientHelper.create("order/get-order-details")
                    .put("order_code", orderCode)
                    .doPost();
            if (TextUtils.equals(commonResult.getStatus(), "OK")) {
                mSQLiteHelper.syncOrderDetails(commonResult.getData());

                // Only the "id" of each campaign object is kept; optInt yields 0 for an object
                // without one.
                JSONArray jsonCampaingArray = commonResult.getData().optJSONArray("cps_json");
                if (jsonCampaingArray != null) {
                    try {
                        for (int i = 0; i < jsonCampaingArray.length(); i++) {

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
        // Runs even if the request failed, so the detail screen still opens with whatever the
        // local database holds for this order.
        openViewOrder(orderCode);
        showProgress(false, null);
    }

    @UiThread
    protected void openViewOrder(String orderCode) {
        OrderDetailActivity_.intent(this)
                .extraOrderCode(orderCode)
                .cam_idList(cam_idList)
                .start();
    }

    @Background
    protected void syncOrder(String date, final boolean cleanDData) {
        try {
            // A null date is what the first load and pull-down send; load-more sends the created
            // value of the last row instead.
            CommonResult commonResult = mWebClientHelper.create("order/get-order-by-date")
                    .put("date", date)
                    .doPost(10000);
            if (TextUtils.equals(commonResult.getStatus(), "OK")) {
                JSONArray orders = commonResult.getDataArray();
                // A missing or empty array leaves the local table untouched, so a sync that
                // returns nothing does not change the shown rows.
                if (orders != null && orders.length() > 0) {
                    mSQLiteHelper.syncOrders(commonResult.getDataArray(), cleanDData);
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "syncOrder Exception", e);
        }

        // Reached on success and on failure alike, so the spinner is always hidden and the list
        // always reloaded.
        syncOrderFinished();
    }

    @UiThread
    protected void syncOrderFinished() {
        refreshOrderList();
        showProgress(false, null);
    }

    /**
     * Touches the adapter and list view, so it must run on the UI thread; syncOrderFinished is its
     * caller here.
     */
    protected void refreshOrderList() {
        try {
            if (mOrderListAdapter == null) {
                mOrderListAdapter = new OrderListAdapter();
                mOrderListAdapter.update();
                mListView.setAdapter(mOrderListAdapter);
            } else {
                mOrderListAdapter.update();
                mOrderListAdapter.notifyDataSetChanged();
            }

            // 有30条就有加载按钮
            mListView.setOnBottomStyle(mOrderListAdapter.getCount() >= 30);
            // 设置加载按钮点击事件
            if (mOrderListAdapter.getCount() >= 30) {
                // The load-more listener is set only when at least 30 rows exist.
                mListView.setOnBottomListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(true, R.string.loading);
                        // With 30 rows, the created value of row index 29 is sent as the date, and
                        // cleanDData false is passed along.
                        syncOrder(mOrderListAdapter.getItem(mOrderListAdapter.getCount() - 1).getCreated(),
                                false);
                        // Called right after queuing the background sync, before that sync
                        // finishes.
                        mListView.onBottomComplete();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------

    protected class OrderListAdapter extends BaseAdapter {

        /**
         * Row data always comes from the database query, never from a network response, so an
         * order appears only after syncOrders has stored it.
         */
        public void update() {
            mOrders.clear();
            mOrders = mSQLiteHelper.getFinishDailyOrderList();
        }

        @Override
        public int getCount() {
            return mOrders.size();
        }

        @Override
        public DailyOrderInfo getItem(int position) {
            return mOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the database _id of each order.
            return getItem(position).get_id();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            SimplyTwoLineListItem item;

            // Reuses a recycled row view when the list offers one and builds a new row only
            // otherwise; each row is then rebound in order mode.
            if (contentView == null) {
                item = SimplyTwoLineListItem_.build(OrderListActivity.this);
                contentView = item;
            } else {
                item = (SimplyTwoLineListItem) contentView;
            }

            item.bind(SimplyTwoLineListItem.MODE_ORDER, getItem(position));
            return contentView;
        }

    }

}
