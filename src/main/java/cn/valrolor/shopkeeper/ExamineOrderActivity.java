/*
 * A screen for editing and submitting the checked quantities of one examine order. afterViews
 * loads the header and its lines, then renders the header and the list through
 * ExamineDetailAdapter. Edits flow from each ExamineChildItem to mOnNumChangeListener, which
 * updates the detail bean, marks mChanged and, once the keyboard is hidden, recomputes the
 * per-category totals shown on each category's first row. mBinding guards that listener during
 * binding, onPause saves unsent edits, and submitExamineOrder posts every line in the background,
 * stores the finished order and returns RESULT_OK.
 */
package cn.valrolor.shopkeeper;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.ExamineChildItem;
import cn.valrolor.shopkeeper.view.ExamineChildItem_;
import cn.valrolor.shopkeeper.view.SoftKeyboard;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseActivity;
import com.pridevel.util.Arith;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Examines (inspects) one delivered examine order. The header and lines come from SQLite, where
 * ExamineOrderListActivity has just synced them. While the order is not examined the quantities are
 * typed on the SoftKeyboard (when meta can_change_examine_num allows), kept locally with
 * saveExamineOrder, and submitted to the server; once examined the screen is read-only.
 */
@EActivity(R.layout.activity_examine_order)
public class ExamineOrderActivity extends BaseActivity {
	@App
	protected MainApplication mApp;
	@Bean
	protected SQLiteHelper mSQLiteHelper;
	@Bean
	protected WebClientHelper mWebClientHelper;

	@ViewById(R.id.topbar)
	protected Topbar mTopbar;
	@ViewById(R.id.textview_examine_code)
	protected TextView mExamineCodeView;
	@ViewById(R.id.textview_order_code)
	protected TextView mOrderCodeView;
	@ViewById(R.id.textview_examine_status)
	protected TextView mStatusView;
	@ViewById(R.id.textview_created)
	protected TextView mCreatedView;
	@ViewById(R.id.textview_distributions_user)
	protected TextView mDistributionsUserView;
	@ViewById(R.id.textview_examine_user)
	protected TextView mExamineUserView;
	@ViewById(R.id.textview_memo)
	protected TextView mMemoView;
	@ViewById(R.id.listview)
	protected ListView mListView;
	@ViewById(R.id.no_examine_details)
	protected TextView mNoDetailsView;
	@ViewById(R.id.button_submit)
	protected Button mSubmitButton;
	@ViewById(R.id.softkeyboard)
	protected SoftKeyboard mSoftKeyboard;

	/**
	 * The examine code (not an order code) of the examine order to show.
	 */
	@Extra
	String extraOrderCode;

	/**
	 * Null until afterViews loads it; it stays null when no row exists, which is why onPause
	 * checks it.
	 */
	private ExamineOrderInfo mExamineOrder;
	/**
	 * Kept sorted by categoryCode then id (see afterViews), which getView relies on to find the
	 * first row of each category.
	 */
	private ArrayList<ExamineOrderDetailInfo> mDetails = new ArrayList<ExamineOrderDetailInfo>();
	/**
	 * Sum of examineNum per categoryCode (String keys: the detail beans must not be hashed).
	 */
	private HashMap<String, Double> mCategoryNums = new HashMap<String, Double>();
	/**
	 * Set only by a real quantity change and cleared after each local save, so an untouched order
	 * is not rewritten on pause.
	 */
	private boolean mChanged = false;
	/**
	 * True while a row is bound, so the text that bind() writes is not taken as user input.
	 */
	private boolean mBinding = false;

	private ExamineDetailAdapter mAdapter = new ExamineDetailAdapter();

	/**
	 * Tapping a row closes the keyboard; tapping a quantity field attaches the keyboard to that
	 * field.
	 */
	private ExamineChildItem.Callbacks mItemCallbacks = new ExamineChildItem.Callbacks() {

		@Override
		public void onItemClick(ExamineChildItem itemView) {
			hideSoftKeyboard();
		}

		@Override
		public void onNumClick(EditText numView) {
			mSoftKeyboard.bind(numView);
		}
	};

	private ExamineChildItem.OnNumChangeListener mOnNumChangeListener = new ExamineChildItem.OnNumChangeListener() {

		@Override
		public void afterNumChanged(ExamineOrderDetailInfo examineOrderDetail, double num) {
			// Text written by bind() is not user input and must not mark the order changed.
			if (mBinding) {
				return;
			}
			// A value equal to the stored one leaves mChanged as it was, so retyping the same
			// number does not trigger a save.
			if (!Arith.equals(examineOrderDetail.getExamineNum(), num)) {
				examineOrderDetail.setExamineNum(num);
				mChanged = true;
			}
			// While the keyboard is up the totals wait, so the row being typed in is not rebound.
			if (mSoftKeyboard.getVisibility() != View.VISIBLE) {
				refreshCategoryNums();
			}
		}
	};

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
		mTopbar.setTitle(R.string.examine_order_title);
		// Looked up by the examine code passed in as the extra.
		mExamineOrder = mSQLiteHelper.getExamineOrderInfo(extraOrderCode);
		if (mExamineOrder == null) {
			showMessage(R.string.examine_order_no_data, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			// Returning here leaves the adapter unset and mExamineOrder null, so onPause does
			// nothing.
			return;
		}
		// Category-first ordering puts all lines of one category next to each other for the header
		// logic in getView.
		mDetails = mSQLiteHelper.getExamineOrderDetails(extraOrderCode, "categoryCode asc, id asc");
		showExamineOrder();
		mListView.setEmptyView(mNoDetailsView);
		mListView.setAdapter(mAdapter);
		// Totals are computed after the adapter is set; the notify inside rebinds the rows with
		// their totals.
		refreshCategoryNums();
	}

	private void showExamineOrder() {
		mExamineCodeView.setText(getString(R.string.examine_order_examine_code, mExamineOrder.getExamineCode()));
		mOrderCodeView.setText(getString(R.string.examine_order_order_code, mExamineOrder.getOrderCode()));
		mStatusView.setText(getString(R.string.examine_order_status, getString(mExamineOrder.isExamined()
				? R.string.examine_order_state_finished : R.string.examine_order_state_new)));
		mCreatedView.setText(getString(R.string.examine_order_created, mExamineOrder.getCreated()));
		mDistributionsUserView.setText(getString(R.string.examine_order_distributions_user,
				mExamineOrder.getDistributionsUserName() == null ? "" : mExamineOrder.getDistributionsUserName()));
		// An examined order shows who examined it and hides submit; an open one shows submit
		// instead.
		if (mExamineOrder.isExamined()) {
			mExamineUserView.setText(getString(R.string.examine_order_examine_user,
					mExamineOrder.getExamineUserName() == null ? "" : mExamineOrder.getExamineUserName()));
			mExamineUserView.setVisibility(View.VISIBLE);
			mSubmitButton.setVisibility(View.GONE);
		} else {
			mExamineUserView.setVisibility(View.GONE);
			mSubmitButton.setVisibility(View.VISIBLE);
		}
		// The memo line appears only when the memo is non-empty.
		if (!TextUtils.isEmpty(mExamineOrder.getMemo())) {
			mMemoView.setText(getString(R.string.examine_order_memo, mExamineOrder.getMemo()));
			mMemoView.setVisibility(View.VISIBLE);
		} else {
			mMemoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds every total from scratch; lines A:2, A:1.5 and B:3 give A=3.5 and B=3. The final
	 * notify rebinds all rows with the new totals.
	 */
	private void refreshCategoryNums() {
		mCategoryNums.clear();
		for (ExamineOrderDetailInfo detail : mDetails) {
			Double num = mCategoryNums.get(detail.getCategoryCode());
			mCategoryNums.put(detail.getCategoryCode(), Arith.add(num == null ? 0.0 : num, detail.getExamineNum()));
		}
		mAdapter.notifyDataSetChanged();
	}

	private void hideSoftKeyboard() {
		if (mSoftKeyboard.getVisibility() == View.VISIBLE) {
			// Detaching the keyboard first lets the refresh rebind rows without disturbing a field
			// being edited.
			mSoftKeyboard.bind(null);
			// Totals skipped while the keyboard was up are brought up to date here.
			refreshCategoryNums();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open keyboard first; only with the keyboard hidden, or not yet bound,
		// does it leave the screen.
		if (mSoftKeyboard != null && mSoftKeyboard.getVisibility() == View.VISIBLE) {
			hideSoftKeyboard();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Typed quantities of an order not yet examined are kept locally.
		if (mChanged && mExamineOrder != null && !mExamineOrder.isExamined()) {
			mSQLiteHelper.saveExamineOrder(mExamineOrder, mDetails);
			mChanged = false;
		}
	}

	@Click(R.id.button_submit)
	protected void onSubmitClicked() {
		// Closing the keyboard first refreshes the totals before the confirm dialog appears.
		hideSoftKeyboard();
		showMessage(R.string.examine_order_submit_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgress(true, R.string.examine_order_submitting);
				submitExamineOrder();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	@Background
	protected void submitExamineOrder() {
		try {
			// Sends every line, changed or not, as material_id, examine_num and memo, with a null
			// memo sent as an empty string.
			JSONArray jsonDetails = new JSONArray();
			for (ExamineOrderDetailInfo detail : mDetails) {
				JSONObject jsonDetail = new JSONObject();
				jsonDetail.put("material_id", detail.getMaterialID());
				jsonDetail.put("examine_num", detail.getExamineNum());
				jsonDetail.put("memo", detail.getMemo() == null ? "" : detail.getMemo());
				jsonDetails.put(jsonDetail);
			}
			CommonResult commonResult = mWebClientHelper.create("examine/submit-examine")
					.put("examine_code", mExamineOrder.getExamineCode())
					.put("examine_details", jsonDetails)
					.doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				// Only a non-empty examiner name or modified time from the server replaces the
				// local values.
				ExamineOrderInfo examined = new ExamineOrderInfo().parseJSON(commonResult.getData());
				mExamineOrder.setStatus(ExamineOrderInfo.STATUS_FINISHED);
				if (!TextUtils.isEmpty(examined.getExamineUserName())) {
					mExamineOrder.setExamineUserName(examined.getExamineUserName());
				}
				if (!TextUtils.isEmpty(examined.getModified())) {
					mExamineOrder.setModified(examined.getModified());
				}
				// Stored as finished, so reopening shows the order read-only; onPause will not
				// save it again.
				mSQLiteHelper.saveExamineOrder(mExamineOrder, mDetails);
				mChanged = false;
				showProgress(false, null);
				finishSubmit();
			} else if (WebClientHelper.isShopUnavailable(commonResult)) {
				showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.unBindShop();
						mApp.restart(ExamineOrderActivity.this);
					}
				});
				showProgress(false, null);
			} else {
				showProgress(false, commonResult.getErrorMsg());
			}
		} catch (Exception e) {
			// Any exception, including JSON building, ends the progress with the generic internet
			// error.
			Log.e(getClass().getSimpleName(), "submitExamineOrder Exception", e);
			showProgress(false, R.string.internet_error);
		}
	}

	/**
	 * Runs on the UI thread because it is reached from the background submit.
	 */
	@UiThread
	protected void finishSubmit() {
		showToast(R.string.examine_order_submit_success);
		// RESULT_OK tells the calling screen the order was submitted.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * One ExamineChildItem per line; the first line of each category shows the category name and
	 * its total.
	 */
	protected class ExamineDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDetails.size();
		}

		@Override
		public ExamineOrderDetailInfo getItem(int position) {
			return mDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the detail's local _id as the stable row id.
			return getItem(position).get_id();
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ExamineChildItem item;
			// A new row gets the callbacks and the change listener once; recycled rows already
			// have them.
			if (contentView == null) {
				item = ExamineChildItem_.build(ExamineOrderActivity.this);
				item.setCallbacks(mItemCallbacks);
				item.setOnNumChangeListener(mOnNumChangeListener);
				contentView = item;
			} else {
				item = (ExamineChildItem) contentView;
			}
			ExamineOrderDetailInfo detail = getItem(position);
			// The first row of a category shows its name; for categories A, A, B this gives true,
			// false, true.
			boolean showCategoryName = position == 0
					|| !TextUtils.equals(detail.getCategoryCode(), getItem(position - 1).getCategoryCode());
			// The guard is on only for this bind, so edits made afterwards reach the listener
			// normally.
			mBinding = true;
			// The total comes from the last refreshCategoryNums; an examined order binds the row
			// as read-only.
			item.bind(mExamineOrder.isExamined(), detail, showCategoryName, mCategoryNums.get(detail.getCategoryCode()));
			mBinding = false;
			return contentView;
		}
	}
}
