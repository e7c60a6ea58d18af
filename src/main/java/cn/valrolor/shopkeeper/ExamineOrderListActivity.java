/*
 * Shows reconciliation orders from the local SQLite store, either in a pending mode or in an
 * examined-history mode, chosen by extraMode. Every refresh path calls syncExamineOrders in the
 * background, which fetches from the server and writes to SQLite. The paths are the first display,
 * pull-down, return from an opened order, and the load-more footer. refreshViews then runs on the
 * UI thread, reloads mOrders from SQLite for the current mode and redraws the list. Tapping an
 * order fetches its details first when needed, then opens it for a result so the list re-syncs on
 * return.
 */
package cn.valrolor.shopkeeper;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderInfo;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_order_list)
public class ExamineOrderListActivity extends BaseActivity {
	@App
	protected MainApplication mApp;
	@Bean
	protected SQLiteHelper mSQLiteHelper;
	@Bean
	protected WebClientHelper mWebClientHelper;

	@ViewById(R.id.topbar)
	protected Topbar mTopbar;
	@ViewById(R.id.listview)
	protected DropDownListView mListView;

	/**
	 * Every switch here treats any value other than MODE_EXAMINED_HISTORY_ORDERS as pending mode.
	 */
	@Extra
	int extraMode = MODE_EXAMINE_ORDERS;

	public static final int MODE_EXAMINE_ORDERS = 1;
	public static final int MODE_EXAMINED_HISTORY_ORDERS = 2;

	/*
	 * 从 SQLite 读取出的对账订单记录
	 */
	private ArrayList<ExamineOrderInfo> mOrders = new ArrayList<ExamineOrderInfo>();

	protected OrderListAdapter mOrderListAdapter = new OrderListAdapter();

	@ViewById(R.id.no_examined_order_data)
	RelativeLayout noData;

	@AfterInject
	protected void afterInject() {
		mApp.registerActivity(this);
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	@AfterViews
	protected void afterViews() {
		switch (extraMode) {
		case MODE_EXAMINED_HISTORY_ORDERS:
			mTopbar.setTitle(R.string.examined_order_list_title);
			break;
		case MODE_EXAMINE_ORDERS:
		default:
			mTopbar.setTitle(R.string.examine_order_list_title);
			break;
		}
		mListView.setDropDownStyle(true);
		mListView.setAdapter(mOrderListAdapter);
		mListView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				showProgress(true, R.string.loading);
				// Pull-down refresh passes cleanDData as false and a null date, while the first
				// load below passes true.
				syncExamineOrders(extraMode == MODE_EXAMINE_ORDERS, null, false,
						new Runnable() {
							@Override
							public void run() {
								refreshViews();
								showProgress(false, null);
							}
						});
				// The drop-down header is marked complete at once with the current time; the rows
				// only change later, when the background sync's runnable calls refreshViews.
				mListView.onDropDownComplete(getString(R.string.update_at)
						+ Formatter.dateTime.format(new Date()));
			}
		});
		showProgress(true, R.string.loading);
		syncExamineOrders(extraMode == MODE_EXAMINE_ORDERS, null, true,
				new Runnable() {
					@Override
					public void run() {
						refreshViews();
						showProgress(false, null);
					}
				});
	}

	public static final int VIEW_EXAMINE_ORDER = 1;

	/**
	 * Runs when the order screen opened by openExamineOrder returns, so the list is re-synced
	 * after an order was viewed.
	 */
	@OnActivityResult(VIEW_EXAMINE_ORDER)
	protected void startSyncExamineOrders() {
		showProgress(true, R.string.loading);
		syncExamineOrders(extraMode == MODE_EXAMINE_ORDERS, null, false,
				new Runnable() {

					@Override
					public void run() {
						refreshViews();
						showProgress(false, null);
					}
				});
	}

	/**
	 * 在 UI 线程更新数据到 ListView 中
	 */
	@UiThread
	protected void refreshViews() {
		// Reloads from SQLite on every call, so the list shows what the last sync stored rather
		// than the raw server reply.
		switch (extraMode) {
		case MODE_EXAMINED_HISTORY_ORDERS:
			mOrders = mSQLiteHelper.getAllExaminedOrdersList();
			break;
		case MODE_EXAMINE_ORDERS:
		default:
			mOrders = mSQLiteHelper.getUnExamineOrdersList();
			break;
		}
		
		try {
			// The load-more footer appears only when at least 30 rows are loaded: 30 rows shows
			// it, 29 hides it. Its click passes the created value of the last row as the date
			// parameter of the sync.
			mListView.setOnBottomStyle(mOrderListAdapter.getCount() >= 30);
			if (mOrderListAdapter.getCount() >= 30) {
				mListView.setOnBottomListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showProgress(true, R.string.loading);
						syncExamineOrders(extraMode == MODE_EXAMINE_ORDERS,
								mOrderListAdapter
										.getItem(
												mOrderListAdapter.getCount() - 1)
										.getCreated(), false, new Runnable() {

							@Override
							public void run() {
								refreshViews();
								showProgress(false, null);
							}
						});
						mListView.onBottomComplete();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty result shows the no-data layout in place of the list.
		if (mOrders != null && mOrders.size() > 0) {
			noData.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			noData.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
		mOrderListAdapter.notifyDataSetChanged();
	}

	/**
	 * 在后台从服务器获取对账记录，然后写入到 SQLite 数据库
	 */
	@Background
	protected void syncExamineOrders(boolean onlyUnExamine, String date,
			boolean cleanDData, Runnable runnable) {
		try {
			CommonResult result;
			// Both branches call the same endpoint and differ only in result_scope: 0 when
			// onlyUnExamine is true, 2 otherwise. Only an "OK" status writes the returned array to
			// SQLite.
			if (onlyUnExamine) {
				result = mWebClientHelper
						.create("examine/get-examine-order-by-date")
						.put("date", date)
						.put("result_scope", 0)
						.doPost();
				if (TextUtils.equals(result.getStatus(), "OK")) {
					mSQLiteHelper.syncExamineOrders(result.getDataArray(),
							cleanDData);
				}
			}else{
				result = mWebClientHelper
						.create("examine/get-examine-order-by-date")
						.put("date", date)
						.put("result_scope", 2)
						.doPost();
				if (TextUtils.equals(result.getStatus(), "OK")) {
					mSQLiteHelper.syncExamineOrders(result.getDataArray(),
							cleanDData);
				}
			}
		} catch (Exception e) {
			Log.e("ExamineOrderListAct", "syncHistoryOrders Exception", e);
		}
		// Reached after success, a non-OK status or an exception alike, so the caller's runnable
		// always refreshes the list and hides the progress.
		runnable.run();
	}

	@ItemClick(R.id.listview)
	void onExamineOrderItemClicked(int position) {
		// The clicked list position is one ahead of the adapter index, hence the minus one.
		ExamineOrderInfo examineOrder = mOrderListAdapter.getItem(position - 1);
		// Details are fetched first when the order is new or no detail rows are stored for its
		// code; otherwise it opens at once from local data.
		if (examineOrder.getStatus() == ExamineOrderInfo.STATUS_NEW
				|| mSQLiteHelper
						.getExamineOrderDetails(examineOrder.getExamineCode(),
								null).size() == 0) {
			showProgress(true, R.string.loading);
			syncExamineOrderDetails(examineOrder);
			return;
		}
		openExamineOrder(examineOrder);
	}

	@Background
	protected void syncExamineOrderDetails(ExamineOrderInfo examineOrder) {
		try {
			CommonResult result = mWebClientHelper
					.create("examine/get-examine-details")
					.put("examine_code", examineOrder.getExamineCode())
					.doPost();
			// On "OK" the details are saved and the order is re-read from SQLite by its code; on
			// any other status the passed order is opened unchanged.
			if (TextUtils.equals(result.getStatus(), "OK")) {
				mSQLiteHelper.syncExamineOrderDetails(result.getData());
				examineOrder = mSQLiteHelper.getExamineOrderInfo(examineOrder
						.getExamineCode());
			}
		} catch (Exception e) {
			// A failure here shows the network error and does not open the order.
			showProgress(false, R.string.internet_error);
			return;
		}
		showProgress(false, null);
		openExamineOrder(examineOrder);
	}

	@UiThread
	protected void openExamineOrder(ExamineOrderInfo examineOrder) {
		// Started for result with VIEW_EXAMINE_ORDER, so startSyncExamineOrders runs when that
		// screen finishes.
		ExamineOrderActivity_.intent(this)
				.extraOrderCode(examineOrder.getExamineCode())
				.startForResult(VIEW_EXAMINE_ORDER);
	}

	/**
	 * 订单显示的 Adapter
	 */
	protected class OrderListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public ExamineOrderInfo getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).get_id();
		}

		/**
		 * Reuses the recycled row when one is given, otherwise builds a new SimplyTwoLineListItem,
		 * then binds the order in examine-order mode.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			SimplyTwoLineListItem item;
			if (contentView == null) {
				item = SimplyTwoLineListItem_.build(ExamineOrderListActivity.this);
				contentView = item;
			} else {
				item = (SimplyTwoLineListItem) contentView;
			}
			item.bind(SimplyTwoLineListItem.MODE_EXAMINE_ORDER, getItem(position));
			return contentView;
		}
	}
}
