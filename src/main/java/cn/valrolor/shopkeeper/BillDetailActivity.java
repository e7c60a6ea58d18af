/*
 * Shows one bill's details for the order code passed in as an extra. After the views are bound, a
 * background call posts that code to the server and, on an OK status, stores the returned data
 * through SQLiteHelper. Whether or not that call succeeds, the screen is then filled on the UI
 * thread from the local database, so data synced earlier still shows when the request fails. The
 * two inner adapters read the activity's billDetailInfos and billRecordInfos fields directly, so
 * those fields are assigned before the adapters are attached.
 */
package cn.valrolor.shopkeeper;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.BillDetailInfo;
import cn.valrolor.shopkeeper.database.bean.BillInfo;
import cn.valrolor.shopkeeper.database.bean.BillRecordInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseActivity;
import com.pridevel.view.FullHeightListView;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_billdetail)
public class BillDetailActivity extends BaseActivity {

	@App
	MainApplication mApp;

	@Bean
	WebClientHelper mWebClientHelper;
	@Bean
	SQLiteHelper mSQLiteHelper;

	/**
	 * Order code taken from the starting intent; it is sent in the server request and keys every
	 * local database query on this screen.
	 */
	@Extra
	String OrderCode;

	@ViewById(R.id.FHList_spmx)
	FullHeightListView FHList_spmx;
	@ViewById(R.id.FHList_zfls)
	FullHeightListView FHList_zfls;
	@ViewById(R.id.ll_zfls)
	LinearLayout ll_zfls;
	@ViewById(R.id.tv_bill)
	TextView tv_bill;
	@ViewById(R.id.tv_total)
	TextView tv_total;
	@ViewById(R.id.tv_topay)
	TextView tv_topay;
	@ViewById(R.id.sv)
	ScrollView sv;

	@ViewById(R.id.now_order_code)
	TextView now_order_code;
	@ViewById(R.id.now_order_state)
	TextView now_order_state;

	/**
	 * Built in afterViews with at most two decimal places, so a value such as 10.256 is shown as
	 * 10.26 while 62.5 stays 62.5.
	 */
	private NumberFormat nf;

	/**
	 * Registers with the application as soon as injection finishes; onDestroy undoes this before
	 * the activity is torn down.
	 */
	@AfterInject
	protected void afterInject() {
		mApp.registerActivity(this);
	}

	@AfterViews
	protected void afterViews() {
		// The formatter is set up before getBillDetails is started, because showBillDetails uses
		// it once the background work ends.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		getBillDetails();
	}

	@Background
	protected void getBillDetails() {
		showProgress(true, R.string.loading);
		try {
			CommonResult commonResult = mWebClientHelper
					.create("bill/get-bill-details")
					.put("order_code", OrderCode)
					.doPost();
			// Only an OK status writes to the database; any other status, or an exception from the
			// request, leaves the stored data as it was.
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				mSQLiteHelper.syncBillDetails(commonResult.getData());
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "syncOrderDetailsProgress Exception", e);
		}
		// Runs after the try block on both the success and the exception path, so the screen is
		// always drawn from whatever the database holds, and only then is the progress indicator
		// hidden.
		showBillDetails();
		showProgress(false, null);
	}

	/**
	 * Assigned in showBillDetails from the database and read directly by the two adapters below,
	 * which keep no list of their own.
	 */
	private ArrayList<BillRecordInfo> billRecordInfos = new ArrayList<BillRecordInfo>();
	private ArrayList<BillDetailInfo> billDetailInfos = new ArrayList<BillDetailInfo>();

	@UiThread
	protected void showBillDetails() {
		sv.setVisibility(View.VISIBLE);
		BillInfo billInfo = mSQLiteHelper.getBillInfoByCode(OrderCode);
		billRecordInfos = mSQLiteHelper.getBillRecordsByOrderCode(OrderCode, null);
		billDetailInfos = mSQLiteHelper.getBillDetailsByOrderCode(OrderCode, null);
		// The screen is closed only when both lists are null or empty; when line items exist but
		// payment records do not, only the payment section is hidden.
		if ((billRecordInfos == null || billRecordInfos.size() == 0) && (billDetailInfos == null || billDetailInfos.size() == 0)) {
			showMessage(R.string.no_materials_when_view, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			if (billRecordInfos == null || billRecordInfos.size() == 0) {
				ll_zfls.setVisibility(View.GONE);
			}
			now_order_code.setText(getString(R.string.order_code, OrderCode));
			tv_bill.setText(getString(R.string.order_bill_code, billInfo.getBill_code()));
			showStatus(billInfo);
			tv_total.setText(getString(R.string.order_bill_total, "" + nf.format(billInfo.getFee())));
			// The amount still due is fee minus received fee, e.g. a fee of 100 with 37.5 received
			// is shown as 62.5.
			tv_topay.setText(getString(R.string.order_bill_to_pay, "" + nf.format(billInfo.getFee() - billInfo.getReceived_fee())));

			BillDetailFullHeightAdapter detailAdapter = new BillDetailFullHeightAdapter();
			// Both lists are made non-focusable so that they do not take focus inside the
			// surrounding scroll view.
			FHList_spmx.setFocusable(false);
			FHList_spmx.setAdapter(detailAdapter);

			BillRecordFullHeightAdpater recordAdpater = new BillRecordFullHeightAdpater();
			FHList_zfls.setFocusable(false);
			FHList_zfls.setAdapter(recordAdpater);
		}
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	/**
	 * Maps the integer status to a label, background and text colour: codes 2 to 6 each get their
	 * own label, 4 and 5 share the same background and orange colour, and any other code uses the
	 * red style of code 2 with a different label.
	 */
	private void showStatus(BillInfo billInfo) {
		switch (billInfo.getStatus()) {
		case 2:
			now_order_state.setText(getString(R.string.now_order_state_not_approve));
			now_order_state.setBackgroundResource(R.drawable.bg_order_state_no_comfirm_circle);
			now_order_state.setTextColor(getResources().getColor(R.color.red));
			break;
		case 3:
			now_order_state.setText(getString(R.string.now_order_state_not_out_stock));
			now_order_state.setBackgroundResource(R.drawable.bg_order_state_no_delivery_circle);
			now_order_state.setTextColor(getResources().getColor(android.R.color.holo_green_light));
			break;
		case 4:
			now_order_state.setText(getString(R.string.now_order_state_not_delivery));
			now_order_state.setBackgroundResource(R.drawable.bg_order_state_no_storage_circle);
			now_order_state.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
			break;
		case 5:
			now_order_state.setText(getString(R.string.now_order_state_not_examine));
			now_order_state.setBackgroundResource(R.drawable.bg_order_state_no_storage_circle);
			now_order_state.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
			break;
		case 6:
			now_order_state.setText(getString(R.string.now_order_state_finished));
			now_order_state.setBackgroundResource(R.drawable.bg_order_state_finished_circle);
			now_order_state.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
			break;
		default:
			now_order_state.setText(getString(R.string.now_order_state_not_confirmed));
			now_order_state.setBackgroundResource(R.drawable.bg_order_state_no_comfirm_circle);
			now_order_state.setTextColor(getResources().getColor(R.color.red));
			break;
		}
	}

	/**
	 * Adapter for the line-item list; each row shows the item content, the quantity joined
	 * directly to its unit, and a subtotal.
	 */
	class BillDetailFullHeightAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return billDetailInfos.size();
		}

		@Override
		public BillDetailInfo getItem(int position) {
			return billDetailInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// The row layout is inflated only when no recycled view is passed in, and its
			// TextViews are kept in a ViewHolder tag so recycled rows only rebind text.
			if (view == null) {
				holder = new ViewHolder();

				view = LayoutInflater.from(BillDetailActivity.this).inflate(R.layout.activity_billdetail_item, null);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.num = (TextView) view.findViewById(R.id.tv_num);
				holder.money = (TextView) view.findViewById(R.id.tv_money);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			BillDetailInfo order = billDetailInfos.get(position);
			holder.name.setText(order.getContent());
			holder.num.setText(billDetailInfos.get(position).getNum() + billDetailInfos.get(position).getUnit());
			// The subtotal is computed here as price times quantity rather than read from the
			// record, e.g. price 2.5 and quantity 4 give 10 for the subtotal format string.
			holder.money.setText(getString(R.string.fragment_pending_submission_detail_subtotal_title, order.getPrice() * order.getNum()));

			return view;
		}

		class ViewHolder {
			public TextView name, num, money;
		}

	}

	/**
	 * Adapter for the payment-record list, showing each record's pay type, amount and operation
	 * time.
	 */
	class BillRecordFullHeightAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return billRecordInfos.size();
		}

		@Override
		public BillRecordInfo getItem(int position) {
			return billRecordInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();

				view = LayoutInflater.from(BillDetailActivity.this).inflate(R.layout.activity_billrecord_item, null);
				holder.tv_paytype = (TextView) view.findViewById(R.id.tv_paytype);
				holder.tv_paymoney = (TextView) view.findViewById(R.id.tv_paymoney);
				holder.tv_paytime = (TextView) view.findViewById(R.id.tv_paytime);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_paytype.setText(getString(R.string.order_bill_type, billRecordInfos.get(position).getPay_type()));
			holder.tv_paymoney.setText(getString(R.string.order_bill_money, String.valueOf(billRecordInfos.get(position).getPrice())));
			String time = billRecordInfos.get(position).getOpt_time();
			// Splits the time over two lines: characters 0 to 9 on the first, everything from
			// index 11 on the second, with the character at index 10 dropped; the string must be
			// at least 11 characters long for these substring calls.
			holder.tv_paytime.setText(time.substring(0, 10) + "\n" + time.substring(11, time.length()));

			return view;
		}

		class ViewHolder {
			public TextView tv_paytype, tv_paymoney, tv_paytime;
		}

	}

}
