/*
 * Reviews the shop's pending order and submits it. afterViews gathers the selected regular and
 * gift lines from mOrderIndex, category by category, and packs them into jsonOrderDetails. It then
 * posts them to order/comfirm-order in the background. That reply replaces the lines with
 * server-priced ones and supplies campaigns and adjusted totals, which showlist draws on the UI
 * thread. The user can attach images, a memo, an invoice type and an expected date. preSubmit then
 * checks the total against the last order's total, submit checks that ordering is allowed, and
 * submitOrder uploads the images and posts the order. show swaps in the result layout, whose
 * buttons either leave the screen or open payment.
 */
package cn.valrolor.shopkeeper.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valrolor.shopkeeper.CampaignActivity_;
import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.OrderActivity;
import cn.valrolor.shopkeeper.PayOrderActivity_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.ViewImageActivity_;
import cn.valrolor.shopkeeper.adapter.ImagesAdapter;
import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.CampaignInfo;
import cn.valrolor.shopkeeper.database.bean.CategoryInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.ImageUtils;
import cn.valrolor.shopkeeper.util.MetaDataUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.MySectionIndexer;
import cn.valrolor.shopkeeper.view.Topbar;
import cn.valrolor.shopkeeper.view.WheelView;
import cn.trinea.android.common.util.FileUtils;

import com.pridevel.component.BaseFragment;
import com.pridevel.util.Arith;
import com.pridevel.view.FullHeightListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_pending_submission)
public class PendingSubmissionFragment extends BaseFragment {

	@App
	MainApplication mApp;

	@Bean
	SQLiteHelper mSQLiteHelper;

	@Bean
	NewOrderIndex mOrderIndex;

	@Bean
	WebClientHelper mWebClientHelper;

	@Pref
	AppPref_ mAppPref;

	@Pref
	SettingPref_ mSettingPref;

	/**
	 * Empty means a brand-new order. submitOrder fills it from the server reply after a successful
	 * submit, so the pay button and later calls use the new code.
	 */
	@FragmentArg
	String argOrderCode = "";
	@FragmentArg
	String argTotalCount = "";
	/**
	 * When true, showlist restores the server's expected date and memo, and inserts picPathList
	 * into the image grid.
	 */
	@FragmentArg
	boolean argIsFixOrder = false;
	@FragmentArg
	ArrayList<String> picPathList;

	// 上次订单总金额，用于提交前的金额提醒
	private double mLastOrderTotal = 0.0;

	/**
	 * Set after the first confirmed memo dialog. From then on, memoClick pre-fills the editor with
	 * the memo shown on screen.
	 */
	private boolean isSecondMemo = false;
	/**
	 * The memo actually sent to comfirm-order and submit-order. It is independent of the memo
	 * TextView, which may show only a hint.
	 */
	private String edInput = "";

	/**
	 * Campaign names joined by getCampaign, each followed by ";". For example, campaigns A and B
	 * give "A;B;".
	 */
	private String camName = "";
	/**
	 * Server totals from comfirm-order. A lower orderPriceFix makes showlist strike through
	 * orderPriceOrg.
	 */
	private double orderPriceOrg = 0.0;
	private double orderPriceFix = 0.0;
	private String memoFix = "";
	private String expect_dateFix = "";

	/**
	 * Expected date sent to comfirm-order. submitOrder recomputes it from the date text and the
	 * order method before submitting.
	 */
	private String mExpectDate;

	@AfterViews
	protected void afterViews() {
		mFullListView.setFocusable(false);
		gridview_images.setFocusable(false);
		this.mApp.initImageCache();
		// Read before the text is replaced with today's date, so the preview request carries the
		// layout's initial text rather than today.
		mExpectDate = mExpectDateText.getText().toString();

		memo.setHintTextColor(Color.parseColor("#88656566"));

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		String date = df.format(new Date());// new Date()为获取当前系统时间
		mExpectDateText.setText(date);
		// When prices are hidden from the shop, the layout stays INVISIBLE (not GONE), so it still
		// takes up space.
		if (!mSettingPref.show_price_to_shop().get()) {
			amount_view_layout.setVisibility(View.INVISIBLE);
		}
		// 判断是否显示期望日期
		switch (mSettingPref.orderMethod().get()) {
		// Only the multi-order method lets the user pick an expected date. Any other value hides
		// the row, and submitOrder then sends a null date.
		case ORDER_METHOD_MUCH_ORDER:
			mExpectDateLayout.setVisibility(View.VISIBLE);
			break;
		default:
			mExpectDateLayout.setVisibility(View.GONE);
			break;
		}
		// Cleared first so the list holds only this pass's lines: regular lines first, then gifts,
		// grouped in category order.
		mDailyOrderDetails.clear();
		mTotal = mOrderIndex.getTotal();
		ArrayList<String> categoryCodes = new ArrayList<String>();
		ArrayList<Integer> counts = new ArrayList<Integer>();

		// 按种类统计选中的普通物料和赠品的数量及金额
		for (CategoryInfo category : mOrderIndex.getCategories()) {

			// 每一个种类的物料选择品数
			int selectCount = 0;
			// 每一个种类下单总金额
			double subTotal = 0.0;
			// 种类内部物料选中的code列表
			ArrayList<String> list = mOrderIndex
					.getSelectMaterialsByCategoryCode(category.getCode());

			// 普通物料
			if (list != null && list.size() > 0) {
				// Gifts count toward the same category total as regular items. For example, two
				// regular codes (3×5.0, 1×2.5) plus one gift (1×0) give count 3 and subtotal 17.5.
				selectCount += list.size();
				for (String code : list) {
					DailyOrderDetailInfo info = mOrderIndex
							.getOrderDetailByCode(code);
					mDailyOrderDetails.add(info);
					// Arith.mul multiplies quantity by unit price. The result is summed into this
					// category's subTotal.
					subTotal += Arith.mul(info.getApplyNum(), info.getPrice());
				}
			}

			// 赠品
			ArrayList<String> listGiftCode = mOrderIndex
					.getGiftSelectMaterialsByCategoryCode(category.getCode());
			if (listGiftCode != null && listGiftCode.size() > 0) {
				selectCount += listGiftCode.size();
				for (String codegift : listGiftCode) {
					DailyOrderDetailInfo info = mOrderIndex
							.getGiftOrderDetailByCode(codegift);
					mDailyOrderDetails.add(info);
					subTotal += Arith.mul(info.getApplyNum(), info.getPrice());
				}
			}

			// 填充种类列表，及种类下物料的选中数据
			categoryCodes.add(category.getCode());
			// One count per category, even when it is 0, so the indexer's sections line up with
			// the category order.
			counts.add(selectCount);
			mCategoryAmount.put(category.getCode(), subTotal);
		}

		// Both the amount line and the receivables line show mOrderIndex's total, not the sum of
		// the per-category subtotals.
		mAmountTextView.setText(getString(
				R.string.fragment_pending_submission_detail_subtotal_title,
				mTotal));
		mReceivablesTextView.setText(getString(
				R.string.fragment_pending_submission_detail_subtotal_title,
				mTotal));
		// The indexer is created once and rebound with the fresh codes and counts whenever
		// afterViews runs.
		if (mIndexer == null) {
			mIndexer = new MySectionIndexer();
		}
		mIndexer.bindData(categoryCodes.toArray(new String[0]),
				counts.toArray(new Integer[0]));

		// jsonOrderDetails must be packed before comfirmorder runs, because that request reads it.
		packJson();
		// 获取优惠
		comfirmorder();

	}

	/**
	 * Builds the order_detail array sent to comfirm-order and submit-order from
	 * mDailyOrderDetails. Auto lines are skipped. It is rebuilt after a line memo is edited so the
	 * next submit carries the new memo.
	 */
	private void packJson() {
		jsonOrderDetails = new JSONArray();
		for (DailyOrderDetailInfo detail : mDailyOrderDetails) {
			if (!detail.isAuto()) {
				JSONObject jsonOrderDetail;
				try {
					// Only material_id and apply_num are copied from the line. Unit, price and
					// memo are added by hand below.
					jsonOrderDetail = detail.asJSON(false, "material_id",
							"apply_num");
					// The unit comes from mOrderIndex's material index, looked up by material
					// code, not from the line itself.
					jsonOrderDetail.put(
							"unit",
							mOrderIndex.getAllMaterialIndexByCode()
									.get(detail.getMaterialCode()).getUnit());
					// 价钱覆盖
					jsonOrderDetail.put("price", detail.getOrg_price());
					jsonOrderDetail.put("memo", detail.getMemo());
					jsonOrderDetails.put(jsonOrderDetail);
				} catch (JSONException e) {
					// A line that fails to serialize is left out of the array, and packing
					// continues with the next line.
					e.printStackTrace();
				}
			}
		}
	}

	// 预览订单，获取优惠信息
	@Background
	protected void comfirmorder() {
		// Runs on a background task. Every branch below, including the exception branch, ends by
		// taking the progress indicator down.
		showProgress(true, R.string.loading);
		try {
			CommonResult retinfo = mWebClientHelper
					.create("order/comfirm-order")
					.put("order_code", argOrderCode)
					.put("expect_date", mExpectDate)
					.put("memo", edInput)
					.put("order_detail", jsonOrderDetails).doPost();
			// On OK, the last-order fetch is queued as its own background task. getCampaign then
			// replaces the lines before showlist redraws them.
			if (TextUtils.equals(retinfo.getStatus(), "OK")) {
				syncLastOrderPrice();
				getCampaign(retinfo.getData());
				showlist();
			} else if (TextUtils.equals(retinfo.getStatus(), "NG")) {
				String errorCode = retinfo.getErrorCode();
				// These two errors return a list of offending materials, which packResultMsg
				// appends under the message as name and code lines.
				if ("ERR126".equals(errorCode) || "ERR151".equals(errorCode)) {
					String resultmsg = retinfo.getErrorMsg() + "\n\n"
							+ packResultMsg(retinfo.getData());
					show("订单预览失败！", null, resultmsg);
				} else if ("ERR141".equals(errorCode)) {
					// Marks this preview as failed for ERR141, so the success button finishes the
					// activity instead of going back to the order form.
					isRefreshOrderDetail = true;
					show("订单预览失败！", null, retinfo.getErrorMsg());
				} else {
					show("订单预览失败！", null, retinfo.getErrorMsg());
				}
			}
			showProgress(false, null);
		} catch (Exception e) {
			e.printStackTrace();
			showProgress(false, R.string.internet_error);
		}
	}

	/**
	 * Created lazily in showlist. The memo dialog also uses it to refresh rows after an edit.
	 */
	private FullHeightListViewAdapter mFullAdapter;
	@ViewById(R.id.fullheight_listview)
	FullHeightListView mFullListView;
	@ViewById(R.id.gridview_images)
	GridView gridview_images;
	@ViewById(R.id.amount)
	TextView mAmountTextView;
	@ViewById(R.id.order_detail_layout)
	LinearLayout mOrderDetailLayout;
	@ViewById(R.id.submit_area)
	RelativeLayout mSubmitArea;
	@ViewById(R.id.submit_success_layout)
	RelativeLayout mSubmitSuccessLayout;
	@ViewById(R.id.submit_order_code)
	TextView mSubmitOrderCode;
	@ViewById(R.id.submit_prompt)
	TextView mSubmitPrompt;

	/**
	 * Shared by the pay button and show(). show reveals it only when app_pay is "1" and an order
	 * code is present.
	 */
	@ViewById(R.id.submit_success_to_pay)
	Button mOkButton;

	@ViewById(R.id.amount_layout)
	LinearLayout mAmountLayoutView;

	@ViewById(R.id.amount_view_layout)
	LinearLayout amount_view_layout;

	@ViewById(R.id.tv_up)
	TextView tv_up;

	@ViewById(R.id.rl_campaigns)
	RelativeLayout rl_campaigns;

	@ViewById(R.id.tv_campaigns)
	TextView tv_campaigns;

	@ViewById(R.id.tv_down)
	TextView tv_down;

	@ViewById(R.id.memo)
	TextView memo;

	@ViewById(R.id.selected_layout)
	RelativeLayout selected_layout;

	@ViewById(R.id.sv)
	ScrollView sv;

	@ViewById(R.id.receivables)
	TextView mReceivablesTextView;

	@ViewById(R.id.topbar)
	Topbar mTopbar;

	@ViewById(R.id.invoice)
	TextView invoice;

	@Bean
	ImagesAdapter mImagesAdapter;

	@ViewById(R.id.text_image_count)
	TextView text_image_count;

	@ViewById(R.id.expect_date)
	TextView mExpectDateText;

	@ViewById(R.id.expect_date_layout)
	RelativeLayout mExpectDateLayout;

	private JSONArray jsonOrderDetails;
	private double mTotal;

	/**
	 * Values of the orderMethod setting. Only ORDER_METHOD_MUCH_ORDER is matched; every other
	 * value takes the default branches.
	 */
	private static final int ORDER_METHOD_ONE_ORDER = 1;
	private static final int ORDER_METHOD_MUCH_ORDER = 2;

	private MySectionIndexer mIndexer;

	// 每一个category选中物料的的金额
	private HashMap<String, Double> mCategoryAmount = new HashMap<String, Double>();

	/**
	 * Lists mDailyOrderDetails at full height inside the scroll view. A category header is shown
	 * on the first row of each section, as reported by mIndexer.
	 */
	class FullHeightListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 rows instead of failing when the list reference is null.
			return mDailyOrderDetails == null ? 0 : mDailyOrderDetails.size();
		}

		@Override
		public DailyOrderDetailInfo getItem(int position) {
			return mDailyOrderDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the line's database _id as the row id.
			return getItem(position).get_id();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip the findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.order_pinned_header_item, null);
				viewHolder.group_title_layout = (RelativeLayout) convertView
						.findViewById(R.id.group_title_layout);
				viewHolder.group_title = (TextView) convertView
						.findViewById(R.id.group_title);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.num = (TextView) convertView
						.findViewById(R.id.item_num);
				viewHolder.amount = (TextView) convertView
						.findViewById(R.id.item_amount);

				viewHolder.tv_up = (TextView) convertView
						.findViewById(R.id.tv_up);
				viewHolder.tv_down = (TextView) convertView
						.findViewById(R.id.tv_down);
				viewHolder.ll_price = (LinearLayout) convertView
						.findViewById(R.id.ll_price);
				viewHolder.tv_memo = (TextView) convertView
						.findViewById(R.id.item_memo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DailyOrderDetailInfo orderDetailInfo = getItem(position);

			// The memo editor is attached only when line memos are enabled, and it opens only for
			// lines whose autoFlg is 0.
			if (mSettingPref.order_detail_memo().get()) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderDetailInfo != null
								&& orderDetailInfo.getAutoFlg() == 0) {
							View view = LayoutInflater.from(getContext())
									.inflate(R.layout.dialog_memo, null);
							final EditText memoView = (EditText) view
									.findViewById(R.id.text);
							memoView.setText(TextUtils.isEmpty(orderDetailInfo
									.getMemo()) ? "" : orderDetailInfo
									.getMemo());

							AlertDialog dialog = new AlertDialog.Builder(
									getContext())
									.setTitle(getResources()
											.getString(
													R.string.new_order_material_memo_dialog_title,
													orderDetailInfo
															.getMaterialName()))
									.setView(view)
									.setCancelable(false)
									.setNegativeButton(android.R.string.cancel,
											null)
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The memo is written to the shown item, to mOrderIndex,
													// keyed by material code, and to the request body.
													orderDetailInfo
															.setMemo(memoView
																	.getText()
																	.toString());

													// Writes the memo to the order index too, by
													// material code, so it stays with that material in
													// mOrderIndex.
													mOrderIndex
															.processMemoChangeByMaterialCode(
																	orderDetailInfo
																			.getMaterialCode(),
																	memoView.getText().toString());
													// Repacks the request body so the edited memo is
													// included in the next submit.
													packJson();
													mFullAdapter.notifyDataSetChanged();
												}
											}).create();

							// Once the dialog shows, the cursor is put at the end of the text,
							// Enter key events are swallowed, and the soft keyboard is toggled
							// open.
							dialog.setOnShowListener(new DialogInterface.OnShowListener() {
								@Override
								public void onShow(DialogInterface dialog) {
									memoView.setSelection(memoView.getText()
											.length());
									memoView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
										@Override
										public boolean onEditorAction(
												TextView v, int actionId,
												KeyEvent event) {
											return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
										}
									});
									InputMethodManager imm = (InputMethodManager) getContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0,
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
							});
							dialog.show();
						}
					}
				});
			}

			// A row gets a header only if it is the first position of its section. Later rows in
			// the same category hide the header layout.
			int section = mIndexer.getSectionForPosition(position);
			if (mIndexer.getPositionForSection(section) == position) {
				viewHolder.group_title_layout.setVisibility(View.VISIBLE);
				viewHolder.group_title.setText(orderDetailInfo
						.getCategoryName());
			} else {
				viewHolder.group_title_layout.setVisibility(View.GONE);
			}

			viewHolder.name.setSelected(true);
			viewHolder.name.setText(orderDetailInfo.getMaterialName());
			viewHolder.num.setText(String.valueOf(orderDetailInfo
					.getApplyNum())
					+ (orderDetailInfo.getUnit() == null ? ""
							: orderDetailInfo.getUnit()));

			String nowContent = getString(
					R.string.fragment_pending_submission_detail_subtotal_title,
					Arith.mul(orderDetailInfo.getApplyNum(),
							orderDetailInfo.getPrice()));
			String orgContent = getString(
					R.string.fragment_pending_submission_detail_subtotal_title,
					Arith.mul(orderDetailInfo.getApplyNum(),
							orderDetailInfo.getOrg_price()));

			// A discounted line shows its original amount struck through above its current amount.
			// For example, quantity 2 at price 8 against original price 10 passes 20.0 (struck)
			// and 16.0 to the subtotal format.
			if (orderDetailInfo.getPrice() < orderDetailInfo.getOrg_price()) {
				viewHolder.ll_price.setVisibility(View.VISIBLE);
				viewHolder.amount.setVisibility(View.GONE);

				// Shares the fragment-wide spannableString field with showlist. Each call replaces
				// it with a new instance before use.
				spannableString = new SpannableString(orgContent);
				// 设置中划线并加删除线
				spannableString.setSpan(new StrikethroughSpan(), 0,
						orgContent.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				viewHolder.tv_up.setText(spannableString);
				viewHolder.tv_down.setText(nowContent);
			} else {
				viewHolder.ll_price.setVisibility(View.GONE);
				viewHolder.amount.setVisibility(View.VISIBLE);
				viewHolder.amount.setText(nowContent);
			}

			if (!TextUtils.isEmpty(orderDetailInfo.getMemo())) {
				viewHolder.tv_memo.setText(orderDetailInfo.getMemo());

				viewHolder.tv_memo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_memo.setVisibility(View.GONE);
			}

			// Checked last so that it overrides the visibility chosen by the price branch above.
			if (!mSettingPref.show_price_to_shop().get()) {

				viewHolder.amount.setVisibility(View.GONE);
				viewHolder.ll_price.setVisibility(View.GONE);

			}
			return convertView;
		}

		class ViewHolder {
			public RelativeLayout group_title_layout;
			public TextView group_title;
			public TextView name;
			public TextView num;
			public TextView amount;
			public TextView tv_memo;

			public TextView tv_up;
			public TextView tv_down;
			public LinearLayout ll_price;
		}
	}

	/**
	 * Filled with local lines in afterViews, then replaced by the server's lines in getCampaign.
	 * The adapter and packJson read it.
	 */
	private ArrayList<DailyOrderDetailInfo> mDailyOrderDetails = new ArrayList<DailyOrderDetailInfo>();

	/**
	 * Set only after a successful submit-order. It decides whether the success button finishes the
	 * activity.
	 */
	private boolean isSubmit = false;

	/**
	 * Runs on the UI thread after comfirmorder has stored the server data. It draws totals,
	 * campaigns and the line list, and wires up the image grid.
	 */
	@UiThread
	protected void showlist() {

		if (argIsFixOrder) {
			if (!TextUtils.isEmpty(expect_dateFix)) {
				mExpectDateText.setText(expect_dateFix);
			}

			if (!TextUtils.isEmpty(memoFix)) {
				memo.setText(memoFix);
				// For a fix order, the server memo becomes the memo that is sent until the user
				// confirms a new one in memoClick.
				edInput = memoFix;
				memo.setTextColor(Color.parseColor("#63a0F8"));

			} else {
				memo.setText("");
				memo.setHint(R.string.memo_default);

			}
		}

		// order_price
		String ordernow = getString(
				R.string.fragment_pending_submission_detail_subtotal_title,
				orderPriceFix);
		String orderorg = getString(
				R.string.fragment_pending_submission_detail_subtotal_title,
				orderPriceOrg);

		// getCampaign reads both totals with optDouble, which yields NaN when a key is missing. A
		// NaN makes this comparison false, so only the current total is shown.
		if (orderPriceFix < orderPriceOrg) {
			tv_up.setVisibility(View.VISIBLE);
			tv_down.setVisibility(View.VISIBLE);
			spannableString = new SpannableString(orderorg);
			// 设置中划线并加删除线
			spannableString.setSpan(new StrikethroughSpan(), 0,
					orderorg.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_up.setText(spannableString);
		} else {
			tv_up.setVisibility(View.GONE);
			tv_down.setVisibility(View.VISIBLE);
		}
		tv_down.setText(ordernow);

		// order_campaigns
		if (campaignList.size() > 0) {
			rl_campaigns.setVisibility(View.VISIBLE);
			tv_campaigns.setText(camName);
		} else {
			rl_campaigns.setVisibility(View.GONE);
		}

		if (mFullAdapter == null) {
			mFullAdapter = new FullHeightListViewAdapter();
			mFullListView.setAdapter(mFullAdapter);
		}
		// The callback keeps the "n/3" counter in step with the adapter whenever images are added.
		mImagesAdapter.setCallbacks(new ImagesAdapter.Callbacks() {
			@Override
			public void onDataSetChanged() {
				text_image_count.setText(mImagesAdapter.getImageCount() + "/3");
			}
		});

		if (argIsFixOrder && picPathList != null && picPathList.size() > 0) {
			for (int i = 0; i < picPathList.size(); i++) {
				String newPath = picPathList.get(i);
				// Each path is inserted at index 0, so the list comes out reversed. For example,
				// [a, b] ends up shown as b, a.
				mImagesAdapter.addItem(0, newPath);
			}
		}

		gridview_images.setVerticalScrollBarEnabled(false);
		gridview_images.setAdapter(mImagesAdapter);
	}

	protected void openFiles() {
		// Any image content that can be opened is offered through a chooser. getUploadImagePath
		// handles the result under request code 241.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(
					Intent.createChooser(intent,
							getString(R.string.text_images)),
					UPLOAD_IMAGE_FILE_SELECT_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getContext(), R.string.please_install_file_manager,
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void openCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The temp file name is formatted with the current image count. getCameraData rebuilds
			// the same path later, which only works while the count is unchanged.
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()
					+ String.format(FileDirUtils.getTempImagePath(getContext()),
							mImagesAdapter.getImageCount())));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 100);
			startActivityForResult(intent, UPLOAD_IMAGE_FILE_CAMERA_CODE);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getContext(), R.string.please_install_camara,
					Toast.LENGTH_SHORT).show();
		}
	}

	@ItemClick(R.id.gridview_images)
	protected void onImageItemClicked(final int position) {
		// An empty item is the add slot: tapping it offers camera or files. A filled item opens
		// the image viewer with its path.
		if (TextUtils.isEmpty(mImagesAdapter.getItem(position))) {
			new AlertDialog.Builder(getContext())
					.setCancelable(true)
					.setPositiveButton(R.string.text_camara,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									openCamera();
								}
							})
					.setNegativeButton(R.string.text_files,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									openFiles();
								}
							}).show();
		} else {
			ViewImageActivity_.intent(this)
					.extraImagePath(mImagesAdapter.getItem(position)).start();
		}
	}

	/**
	 * Request codes that route results to getUploadImagePath (241) and getCameraData (242).
	 */
	private static final int UPLOAD_IMAGE_FILE_SELECT_CODE = 241;
	private static final int UPLOAD_IMAGE_FILE_CAMERA_CODE = 242;

	@OnActivityResult(UPLOAD_IMAGE_FILE_CAMERA_CODE)
	protected void getCameraData(int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// Same template and index as openCamera, so this points at the photo the camera just
			// wrote.
			String imgsPath = Environment.getExternalStorageDirectory()
					+ String.format(FileDirUtils.getTempImagePath(getContext()),
							mImagesAdapter.getImageCount());
			try {
				// The file is compressed in place to a 500 KB target. On OutOfMemoryError the
				// image cache is released and the compression is tried once more.
				ImageUtils.compressImageFile(imgsPath, 1024 * 500, imgsPath);
			} catch (OutOfMemoryError e) {
				mApp.releaseImageCache();
				ImageUtils.compressImageFile(imgsPath, 1024 * 500, imgsPath);
			}
			// Appended at the end only if the file exists, so a cancelled or failed capture adds
			// nothing.
			if (FileUtils.isFileExist(imgsPath)) {
				Log.e("imgsPath", "拍照:" + imgsPath);
				mImagesAdapter
						.addItem(mImagesAdapter.getImageCount(), imgsPath);
			}
		}
	}

	@OnActivityResult(UPLOAD_IMAGE_FILE_SELECT_CODE)
	protected void getUploadImagePath(final Intent data) {
		// A cancelled chooser can return no Intent, so nothing is added.
		if (null == data) {
			return;
		}
		Uri uri = data.getData();
		if (uri != null) {
			Log.i("File Path", "uri:" + uri);
			String path = ImageUtils.getPath(getContext(), uri);
			Log.i("File Path", "path:" + path);
			String imgsPath = Environment.getExternalStorageDirectory()
					+ String.format(FileDirUtils.getTempImagePath(getContext()),
							mImagesAdapter.getImageCount());
			try {
				// The picked file is compressed into the indexed temp path. If compression does
				// not report success, the original resolved path is kept and used instead.
				boolean isOk = ImageUtils.compressImageFile(path,
						1024 * 500, imgsPath);
				if (isOk) {
					path = imgsPath;
				}
			} catch (OutOfMemoryError e) {
				mApp.releaseImageCache();
				boolean isOk = ImageUtils.compressImageFile(path,
						1024 * 500, imgsPath);
				if (isOk) {
					path = imgsPath;
				}
			}
			// Only an existing file is added, so a uri that cannot be resolved to a readable path
			// adds nothing.
			if (FileUtils.isFileExist(path)) {
				Log.e("imgsPath", "图库:" + path);
				mImagesAdapter.addItem(mImagesAdapter.getImageCount(), path);
			}
		}
	}

	// 获取优惠信息
	protected void getCampaign(JSONObject data) {
		// 服务器端返回的订单明细
		JSONArray array = data.optJSONArray("orderDetails");
		try {
			// Local lines are dropped and rebuilt from the server's orderDetails. A parse error
			// stops the loop, keeping only the lines parsed so far.
			mDailyOrderDetails.clear();
			for (int j = 0; j < array.length(); j++) {
				DailyOrderDetailInfo info = new DailyOrderDetailInfo();
				info.parseJSON(array.getJSONObject(j));
				mDailyOrderDetails.add(info);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONArray array2 = data.optJSONArray("campaigns");
		try {
			for (int j = 0; j < array2.length(); j++) {
				CampaignInfo campaignInfo = new CampaignInfo();
				campaignInfo.parseJSON(array2.getJSONObject(j));
				// Names and campaignList are appended to without being reset, so each call adds to
				// what earlier calls collected.
				camName = camName + campaignInfo.getName() + ";";
				Log.e("camname", "name=" + campaignInfo.getName());
				campaignList.add(campaignInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Missing totals become NaN and missing strings become empty, so showlist's empty-string
		// checks leave the date and memo untouched.
		orderPriceFix = data.optDouble("orderPriceFix");
		orderPriceOrg = data.optDouble("orderPriceOrg");
		memoFix = data.optString("memo");
		expect_dateFix = data.optString("expect_date");

	};

	private ArrayList<CampaignInfo> campaignList = new ArrayList<CampaignInfo>();

	@Click(R.id.rl_campaigns)
	protected void camClick() {
		// Opens the campaign screen with type 1 and the parsed campaigns.
		CampaignActivity_.intent(getContext())
				.extra("type", 1)
				.CampaignList(campaignList)
				.start();
	};

	// 获取上次订单总金额
	@Background
	protected void syncLastOrderPrice() {
		try {
			// When editing an existing order, its code is excluded so the comparison uses a
			// different order. New orders send null.
			final JSONArray jsonArray = !TextUtils.isEmpty(argOrderCode) ? new JSONArray()
					.put(argOrderCode)
					: null;
			CommonResult retinfo = mWebClientHelper.create(
					"order/get-last-order-price")
					.put("exclude_order_code", jsonArray).doPost();
			if (TextUtils.equals(retinfo.getStatus(), "OK")) {
				JSONObject data = retinfo.getData();
				// Only an OK reply updates the total. Any other status leaves the previous value,
				// normally 0.
				mLastOrderTotal = data.optDouble("total");
			}
			showProgress(false, null);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "submit Exception", e);
			showProgress(false, R.string.internet_error);
		}
	}

	/**
	 * The button is disabled first so a second tap cannot trigger navigation twice.
	 */
	@Click(R.id.submit_success)
	protected void submitSuccess(View v) {
		v.setEnabled(false);
		if (isSubmit) {
			getActivity().finish();
		}else if (isRefreshOrderDetail) {
			getActivity().finish();		
		}
		else {
			// 普通新下单
			((OrderActivity) getActivity()).setBackPressed(false);
			((OrderActivity) getActivity()).setMustSync(true);
			getActivity().onBackPressed();
		}
	}

	
	//成功后去支付
	@Click(R.id.submit_success_to_pay)
	protected void submitSuccessToPay(View v) {
		v.setEnabled(false);
		// Opens payment for the code from the successful submit, then closes this screen.
		PayOrderActivity_.intent(getActivity()).OrderCode(argOrderCode).start();
		getActivity().finish();
	}

	// 新下单金额提示 预提交

	@Click(R.id.submit)
	protected void preSubmit(final View v) {
		// The button stays disabled until a branch below either submits or the user backs out of
		// an alert.
		v.setEnabled(false);
		// Alerts apply only when a last order total above 0 is known. Settings hold percentages.
		// For example, with a last total of 100, max 150 and min 80, a total of 160 raises the
		// over alert and 70 raises the under alert.
		if (1 == Arith.compareTo(mLastOrderTotal, 0.0)) {
			// The over-limit check is skipped when priceAlertMax is 0 or less. The under-limit
			// check runs with any min; a min of 0 makes its threshold 0.
			if ((mSettingPref.priceAlertMax().get() > 0)
					&& 1 == Arith.compareTo(mTotal, Arith.mul(
							mLastOrderTotal,
							mSettingPref.priceAlertMax().get() / 100.0f))) {
				new AlertDialog.Builder(getActivity())
						.setTitle(android.R.string.dialog_alert_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setMessage(
								getString(R.string.daily_order_order_rule_history_over))
						.setPositiveButton(R.string.continue_action,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										showProgress(
												true,
												R.string.new_order_submitting,
												v);
										submit(v);
									}
								})
						.setNegativeButton(R.string.back,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										v.setEnabled(true);
									}
								}).show();
			} else if (-1 == Arith.compareTo(mTotal,
					Arith.mul(mLastOrderTotal,
							mSettingPref.priceAlertMin().get() / 100.0f))) {
				new AlertDialog.Builder(getActivity())
						.setTitle(android.R.string.dialog_alert_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setMessage(
								getString(R.string.daily_order_order_rule_history_less))
						.setPositiveButton(R.string.continue_action,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										showProgress(
												true,
												R.string.new_order_submitting,
												v);
										submit(v);
									}
								})
						.setNegativeButton(R.string.back,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										v.setEnabled(true);
									}
								}).show();
			} else {
				showProgress(true, R.string.new_order_submitting, v);
				submit(v);
			}
		} else {
			showProgress(true, R.string.new_order_submitting, v);
			submit(v);
		}
	}

	/**
	 * Background step between preSubmit and submitOrder. It either stops for a view-only build or
	 * asks the server whether this order may be placed.
	 */
	@Background
	protected void submit(final View v) {
		// When the app's meta-data flag is_just_view is set, the order is not sent. A message is
		// shown and the activity finishes when it is dismissed.
		if (MetaDataUtils.getAppMetaDataBoolean(getActivity(), "is_just_view",
				false)) {
			showMessage(R.string.new_order_submit_success_for_it,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
			showProgress(false, null);
		} else {
			try {

				final CommonResult retinfo = mWebClientHelper
						.create("order/is-new-order-allowed")
						.put("edit_order", !TextUtils.isEmpty(argOrderCode))
						.doPost();
				// Only an NG status stops the submit. Any other status falls through to
				// submitOrder.
				if (TextUtils.equals(retinfo.getStatus(), "NG")) {

					// An unavailable shop is unbound and the app restarted once the user dismisses
					// the message.
					if (WebClientHelper.isShopUnavailable(retinfo)) {
						showMessage(retinfo.getErrorMsg(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										mApp.unBindShop();
										mApp.restart(getActivity());
									}
								});
						showProgress(false, null);
					} else {
						showProgress(
								false,
								getSupportString(
										R.string.new_order_submit_error_with_msg,
										retinfo.getErrorMsg()), v);
					}
				} else {
					submitOrder(v);
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "submit Exception", e);
				showProgress(false, R.string.internet_error, v);
			}
		}
	}

	Calendar mBirthdayC = null;
	DatePickerDialog mCustomDatePickerDiaglog = null;

	@Click(R.id.expect_date_layout)
	protected void setExpectDate() {
		// The picker starts on tomorrow the first time. After that it remembers the last chosen
		// date.
		if (mBirthdayC == null) {
			mBirthdayC = Calendar.getInstance();
			mBirthdayC.add(Calendar.DATE, 1);
		}
		if (mCustomDatePickerDiaglog == null) {
			mCustomDatePickerDiaglog = new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mBirthdayC.set(year, monthOfYear, dayOfMonth);
							String exp_date = Formatter.date
									.format(mBirthdayC.getTime());
							mExpectDateText.setText(exp_date);

						}
					}, mBirthdayC.get(Calendar.YEAR),
					mBirthdayC.get(Calendar.MONTH),
					mBirthdayC.get(Calendar.DATE));
			mCustomDatePickerDiaglog
					.setTitle(R.string.fragment_pending_submission_expect_date);
			// The earliest date is one second before now, which allows today. The latest is now
			// plus two 15-day spans, that is 30 days ahead.
			mCustomDatePickerDiaglog.getDatePicker().setMinDate(
					System.currentTimeMillis() - 1000);
			mCustomDatePickerDiaglog.getDatePicker().setMaxDate(
					System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 15)
							+ (1000 * 60 * 60 * 24 * 15));
		}

		// Re-initialised on every show, so a reused dialog opens on the stored date.
		mCustomDatePickerDiaglog.getDatePicker().init(
				mBirthdayC.get(Calendar.YEAR),
				mBirthdayC.get(Calendar.MONTH),
				mBirthdayC.get(Calendar.DATE), null);

		mCustomDatePickerDiaglog.show();

	}

	/**
	 * Wheel labels for the invoice picker. The selected index is kept in TYPE_OF_INVOICES and
	 * mapped by getTypeOfInvoice.
	 */
	private static final String[] invoices = { "未设置", "不需要发票", "普通发票", "增值税发票" };
	private int TYPE_OF_INVOICES = 0;

	@Click(R.id.Invoice)
	protected void setInvoice() {

		final View outerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.wheel_view, null);
		final WheelView wv = (WheelView) outerView
				.findViewById(R.id.wheel_view_wv);
		// Offset 3 is passed to WheelView before the items are set.
		wv.setOffset(3);
		wv.setItems(Arrays.asList(invoices));
		wv.setSeletion(getIndexOfInvoices());
		// The selection is applied while the wheel turns. The dialog's OK button only closes it.
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				invoice.setText(item);
				TYPE_OF_INVOICES = selectedIndex;
			}
		});
		new AlertDialog.Builder(getActivity()).setTitle("发票模式")
				.setView(outerView).setPositiveButton("确定", null).show();
	}

	/**
	 * Maps the invoice text back to its wheel index. Unmatched text, such as the initial label,
	 * falls back to 0.
	 */
	private int getIndexOfInvoices() {
		for (int i = 0; i < invoices.length; i++) {
			if (invoice.getText().toString().equals(invoices[i])) {
				return i;
			}
		}
		return 0;
	}

	@Click(R.id.memo_layout)
	protected void memoClick() {
		final EditText et = new EditText(getActivity());
		// Before the first confirm, the editor opens empty even if a memo is already shown.
		if (isSecondMemo) {
			String content = memo.getText().toString();
			et.setText(content);
			et.setSelection(memo.getText().toString().length());
		}
		new AlertDialog.Builder(getActivity()).setTitle("备注")
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isSecondMemo = true;
						// edInput is the memo that is sent. For a fix order it holds the server memo
						// shown until one is confirmed here.
						edInput = et.getText().toString();

						// An empty entry clears the text and brings the default hint back.
						if (!TextUtils.isEmpty(edInput)) {
							memo.setText(edInput);
							memo.setTextColor(Color.parseColor("#63a0F8"));

						} else {
							memo.setText("");
							memo.setHint(R.string.memo_default);

						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Background
	protected void submitOrder(View v) {
		try {
			// The expected date is sent only for the multi-order method, and only when the user
			// has replaced the placeholder text. In every other case it is null.
			switch (mSettingPref.orderMethod().get()) {
			case ORDER_METHOD_MUCH_ORDER:
				mExpectDate = mExpectDateText.getText().toString();
				if (TextUtils
						.equals(mExpectDate,
								getString(R.string.fragment_pending_submission_expect_date))) {
					mExpectDate = null;
				}
				break;
			default:
				mExpectDate = null;
				break;
			}

			// Images are uploaded one at a time before the order. Those whose upload is not OK are
			// left out of order_img, which joins the returned paths with ";".
			ArrayList<String> uploadedImagePaths = new ArrayList<String>();
			for (int i = 0; i < mImagesAdapter.getImageCount(); i++) {
				CommonResult imageResult = mWebClientHelper
						.create("order/post-image")
						.putFile("image", mImagesAdapter.getItem(i)).doPost();
				if (TextUtils.equals(imageResult.getStatus(), "OK")) {
					uploadedImagePaths.add(imageResult.getData().getString(
							"img_path"));
				}

			}

			CommonResult retinfo = mWebClientHelper
					.create("order/submit-order")
					.put("order_code", argOrderCode)
					.put("expect_date", mExpectDate)
					.put("memo", edInput)
					.put("order_detail", jsonOrderDetails)
					.put("order_img", TextUtils.join(";", uploadedImagePaths))
					.put("invoice_type", getTypeOfInvoice())
					.doPost();
			if (TextUtils.equals(retinfo.getStatus(), "OK")) {

				// A new order takes its code from the reply. An edited order keeps the code it was
				// opened with.
				if (TextUtils.isEmpty(argOrderCode)) {
					JSONObject data = retinfo.getData();
					argOrderCode = data.optString("order_code");
				}
				isSubmit = true;
				// Stores the submit time in the app preferences.
				mAppPref.edit()
						.lastSubmitOrderTime()
						.put(System.currentTimeMillis()).apply();
				show("下单成功！", argOrderCode, null);
				// Cached order details are cleared only after the submit succeeds, so a failed
				// submit keeps them.
				mSQLiteHelper.clearCachedOrderDetails();
			} else {
				isSubmit = false;
				// ERR126 returns a list of offending materials, which is appended below the server
				// message.
				if("ERR126".equals(retinfo.getErrorCode())){
				
					String resultmsg =retinfo.getErrorMsg()+"\n"+packResultMsg(retinfo.getData());
					show("下单失败！", null,resultmsg);
				}else{
					show("下单失败！", null, retinfo.getErrorMsg());
				}
			}
			showProgress(false, null, v);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "submit Exception", e);
			showProgress(false, R.string.internet_error, v);
		}
	}

	/**
	 * Builds one line per entry in error_material, each made of the name, two spaces and the code.
	 */
	private String packResultMsg(JSONObject jsonObject) {
		JSONArray array=jsonObject.optJSONArray("error_material");
		String resultmsg="";
		for(int i=0;i<array.length();i++){
			JSONObject object=array.optJSONObject(i);
			resultmsg=resultmsg+object.optString("material_name")+"  "+object.optString("material_code")+"\n";
		}
		return resultmsg;
	}

	private int getTypeOfInvoice() {
		// Drops the wheel's first entry. Indices 0 and 1 both send 0, 2 sends 1, and 3 sends 2.
		return TYPE_OF_INVOICES - 1 < 0 ? 0 : TYPE_OF_INVOICES - 1;
	}

	/**
	 * Set only by an ERR141 preview failure. It decides what the success button does.
	 */
	private boolean isRefreshOrderDetail = false;
	private SpannableString spannableString;

	/**
	 * Shared by preview and submit results on the UI thread. It hides the order form and back
	 * arrow and shows the result layout. A null or empty code shows the message and hides the pay
	 * button.
	 */
	@UiThread
	protected void show(String result, String code, String msg) {
		((OrderActivity) getActivity()).setBackPressed(true);
		selected_layout.setVisibility(View.GONE);
		// app_pay equal to "1" offers payment, but only if the order code check below does not
		// hide the button again.
		if(mSettingPref.app_pay().get().equals("1")){
			mOkButton.setVisibility(View.VISIBLE);
		}else{
			mOkButton.setVisibility(View.GONE);
		}
		
		mSubmitSuccessLayout.setVisibility(View.VISIBLE);
		mOrderDetailLayout.setVisibility(View.GONE);
		mTopbar.getTopbarBack().setVisibility(View.GONE);
		mSubmitPrompt.setText(result);
		if (TextUtils.isEmpty(code)) {
			mOkButton.setVisibility(View.GONE);
			mSubmitOrderCode.setText(msg);
		} else {
			mSubmitOrderCode.setText(getString(
					R.string.new_order_submit_success_code, code));
		}

	}

	@UiThread
	protected void finishActivity() {
		getActivity().finish();
	}

	/**
	 * Releases the image cache and the images adapter before the framework tears down the
	 * fragment.
	 */
	@Override
	public void onDestroy() {
		mApp.releaseImageCache();
		mImagesAdapter.destroy();
		super.onDestroy();
	}

}
