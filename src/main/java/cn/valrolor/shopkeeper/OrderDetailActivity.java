/*
 * Shows one stored daily order, found by the order code passed in as an extra: its state, code,
 * total, memo, expected date, linked campaigns, line items grouped by category, and attached
 * images. afterViews reads the order and its detail rows from SQLite and builds per-category
 * groups and subtotals. It binds the category names and row counts to the section indexer, which
 * the list adapters consult to decide which row opens a group. It then loads each image with Glide
 * while a serial background task copies Glide's downloaded file into a folder on external storage.
 * The copied paths collect in glidePaths, which the change button passes to the order editor once
 * a server check allows editing.
 */
package cn.valrolor.shopkeeper;

import android.content.DialogInterface;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.CampaignInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.ScreenUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.MySectionIndexer;
import cn.valrolor.shopkeeper.view.PinnedHeaderListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pridevel.component.BaseActivity;
import com.pridevel.util.Arith;
import com.pridevel.view.FullHeightListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_now_order)
public class OrderDetailActivity extends BaseActivity {

	/**
	 * Key for every database lookup here; the empty default applies when no extra is supplied.
	 */
	@Extra
	String extraOrderCode = "";

	@ViewById(R.id.now_order_state)
	TextView mSateTextView;
	@ViewById(R.id.now_order_code)
	TextView mCodeTextView;

	@ViewById(R.id.amount_view_layout)
	View mAmountLayoutView;
	@ViewById(R.id.amount_view)
	TextView mAmountTextView;

	@ViewById(R.id.order_change_button)
	Button mChangeOrderButton;

	@ViewById(R.id.memo)
	TextView memo;

	@ViewById(R.id.expect_date)
	TextView expect_date;

	@ViewById(R.id.fullheight_listview)
	FullHeightListView mFullListView;

	@ViewById(R.id.rl_campaigns)
	RelativeLayout rl_campaigns;
	@ViewById(R.id.tv_campaigns)
	TextView tv_campaigns;

	@ViewById(R.id.linearlayout_images)
	LinearLayout linearlayout_images;

	private OrderPinnedHeaderListAdapter mAdapter;
	private FullHeightListViewAdapter mFullAdapter;
	/**
	 * Maps list positions to category sections. afterViews binds it from category names and
	 * per-category row counts, and both adapters' getView read it, so it must be bound before
	 * either list draws rows.
	 */
	private MySectionIndexer mIndexer;
	private SpannableString spannableString;// 划横线

	@Pref
	AppPref_ mAppPref;
	@Pref
	SettingPref_ mSettingPref;
	@Pref
	InterfacePref_ mInterfacePref;

	@Bean
	SQLiteHelper mSQLiteHelper;
	@Bean
	WebClientHelper mWebClientHelper;
	@Bean
	NewOrderIndex mNewOrderIndex;

	@App
	MainApplication mApp;

	/**
	 * Semicolon-separated image file names taken from the order record.
	 */
	private String imgsPath = "";

	/**
	 * Detail rows in categoryCode order; the section layout assumes the rows of each category sit
	 * next to each other in this list.
	 */
	private ArrayList<DailyOrderDetailInfo> mDailyOrderDetails = new ArrayList<DailyOrderDetailInfo>();
	/**
	 * Sum of applyNum × price for each category name, shown in group headers.
	 */
	private HashMap<String/* category name */, Double/* category amount */>mCategoryAmount = new HashMap<String, Double>();

	/**
	 * Taken from the order's stored fee, not recomputed from the rows.
	 */
	private double mTotal;
	/**
	 * Campaigns resolved from cam_idList; the whole list is handed to CampaignActivity when the
	 * campaign row is tapped.
	 */
	private ArrayList<CampaignInfo> campaignList = new ArrayList<CampaignInfo>();
	@Extra
	ArrayList<Integer> cam_idList;
	/**
	 * Each campaign name followed by ';', so names A and B give "A;B;" and an empty name adds just
	 * ";".
	 */
	private String camName = "";

	/**
	 * Does nothing past finish() when no order matches the code, and shows a dialog that finishes
	 * the screen when the order has no detail rows.
	 */
	@AfterViews
	protected void afterViews() {
		// Emptied so paths from an earlier binding do not reach the edit screen.
		glidePaths.clear();
		mFullListView.setFocusable(false);
		// The same preference also hides the per-row and per-group amounts in the adapters.
		if (!mSettingPref.show_price_to_shop().get()) {
			mAmountLayoutView.setVisibility(View.GONE);
		}
		DailyOrderInfo orderInfo = mSQLiteHelper.getDailyOrderByCode(extraOrderCode);

		if (null == orderInfo) {
			finish();
		} else {
			// With an empty id list, the campaign row keeps whatever visibility the layout gives
			// it.
			if (cam_idList.size() != 0) {
				for (int i = 0; i < cam_idList.size(); i++) {
					campaignList.add(mSQLiteHelper.getCampaignsById(cam_idList.get(i)));
				}
				if (campaignList.size() > 0) {
					Log.e("campaign", "大于0");
					rl_campaigns.setVisibility(View.VISIBLE);
					for (int i = 0; i < campaignList.size(); i++) {
						String name = campaignList.get(i).getName();
						camName = camName + (TextUtils.isEmpty(name) ? "" : name) + ";";
					}
					tv_campaigns.setText(camName);
				} else {
					Log.e("campaign", "小于0");
					rl_campaigns.setVisibility(View.GONE);
				}
			}

			// Sorted ascending by categoryCode before grouping.
			mDailyOrderDetails = mSQLiteHelper.getOrderDetailsByOrderCode(extraOrderCode, "categoryCode asc");
			if (mDailyOrderDetails != null && mDailyOrderDetails.size() != 0) {
				HashMap<String/* category name */, ArrayList<DailyOrderDetailInfo>>adapterData = new HashMap<String, ArrayList<DailyOrderDetailInfo>>();
				ArrayList<String> categoryNames = new ArrayList<String>();
				mCategoryAmount.clear();

				// Each row joins its category's list, its category name is recorded once in
				// first-seen order, and its amount is added to the category subtotal. For example,
				// rows (Veg 2×1.5), (Veg 1×3), (Meat 4×2.5) give subtotals Veg 6.0 and Meat 10.0,
				// names [Veg, Meat] and counts [2, 1].
				for (DailyOrderDetailInfo dailyOrderDetailInfo : mDailyOrderDetails) {
					double amount = Arith.mul(dailyOrderDetailInfo.getApplyNum(), dailyOrderDetailInfo.getPrice());

					ArrayList<DailyOrderDetailInfo> dailyOrderDetailInfos = adapterData.get(dailyOrderDetailInfo.getCategoryName());
					if (null == dailyOrderDetailInfos) {
						dailyOrderDetailInfos = new ArrayList<DailyOrderDetailInfo>();
					}
					dailyOrderDetailInfos.add(dailyOrderDetailInfo);
					// Only the first put for a category stores a new list; later puts store the
					// same list again.
					adapterData.put(dailyOrderDetailInfo.getCategoryName(), dailyOrderDetailInfos);

					if (!categoryNames.contains(dailyOrderDetailInfo.getCategoryName())) {
						categoryNames.add(dailyOrderDetailInfo.getCategoryName());
					}

					Double categoryAmount = mCategoryAmount.get(dailyOrderDetailInfo.getCategoryName());
					if (null == categoryAmount) {
						categoryAmount = 0.0;
					}

					categoryAmount = categoryAmount + amount;

					mCategoryAmount.put(dailyOrderDetailInfo.getCategoryName(), categoryAmount);
				}

				mTotal = orderInfo.getFee();

				// The indexer receives the row count of each category in the same first-seen order
				// as categoryNames, e.g. [2, 1] for the example above.
				Integer[] sections = new Integer[categoryNames.size()];
				for (int i = 0; i < categoryNames.size(); i++) {
					sections[i] = adapterData.get(categoryNames.get(i)).size();
				}

				setStatusViews(orderInfo);

				mAmountTextView.setText(getString(R.string.fragment_pending_submission_detail_subtotal_title, mTotal));

				// Created once and rebound with fresh data on each call.
				if (mIndexer == null)
					mIndexer = new MySectionIndexer();
				mIndexer.bindData(categoryNames.toArray(new String[0]), sections);

				memo.setText(orderInfo.getMemo());
				expect_date.setText(orderInfo.getExpect_date());
				// Created and attached only once; it reads mDailyOrderDetails directly, so
				// replacing that list is enough for new rows.
				if (mFullAdapter == null) {
					mFullAdapter = new FullHeightListViewAdapter();
					mFullListView.setAdapter(mFullAdapter);
				}
				imgsPath = orderInfo.getOrder_img();
				String[] imgs;
				// An empty or null path gives no images; String.split drops trailing empty
				// strings, and blank entries are skipped in the loop.
				if (TextUtils.isEmpty(imgsPath)) {
					imgs = new String[0];
				} else {
					imgs = imgsPath.split(";");
				}

				// Must run before getScreenWidth so the width is known.
				ScreenUtils.init(this);
				int sideLength;
				// Three thumbnails per row: a 1080-pixel screen gives (1080 - 130 - 200) / 3 = 250
				// pixels per side, plus 10 pixels of margin on each side.
				sideLength = (ScreenUtils.getScreenWidth() - 130 - 200) / 3;
				for (final String imagePath : imgs) {
					if (TextUtils.isEmpty(imagePath.trim())) {
						continue;
					}
					// Built from the server, enterprise and account preferences plus the file
					// name; the same url feeds the thumbnail, the background copy and the
					// full-screen view.
					final String url = "http://" + mInterfacePref.serverUrl().get() + "/upload/images/" + mInterfacePref.enterpriseID().get() + "/" + mInterfacePref.accountID().get() + "/" + imagePath;
					Log.e("imgsPath", "url:" + url);
					Log.e("imgsPath", "imagePath2:" + imagePath);
					ImageView v = new ImageView(this);
					v.setScaleType(ImageView.ScaleType.CENTER);
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(sideLength, sideLength);
					para.setMargins(10, 0, 10, 0);
					v.setLayoutParams(para);
					// Keeps the source data in Glide's disk cache and bypasses its memory cache.
					Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).skipMemoryCache(true).centerCrop().into(v);

					// Runs on the serial background queue, so copies happen one after another in
					// loop order.
					getImageCachePaht(url, imagePath);
					linearlayout_images.addView(v);

					// Tapping a thumbnail opens the full image from the same url.
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ImageActivity_.intent(OrderDetailActivity.this).url(url).start();

						}
					});
				}
			} else {
				// No detail rows means there is nothing to show, so confirming the dialog closes
				// the screen.
				showMessage(R.string.no_materials_when_view, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		}
	}

	public ArrayList<String> glidePaths = new ArrayList<String>();
	private String glidePath = "";

	// One copy at a time: glidePath and glidePaths are shared by the copies.
	@Background(serial = "getImageCachePaht")
	protected void getImageCachePaht(String url, String imagepath) {
		// Blocks on Glide's downloadOnly(...).get(), which is why this runs in the background;
		// Integer.MIN_VALUE for both sizes asks for the original size.
		try {
			File oldfile = Glide.with(this).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
			glidePath = oldfile.getPath();
			Log.e("glide", "oldpath =" + glidePath);
			// Target folder on external storage; mkdir creates only this last level, so its parent
			// must already exist.
			String newpath = Environment.getExternalStorageDirectory() + "/.ShopKeeper/";
			File file = new File(newpath);
			if (!file.exists()) {
				file.mkdir();
			}
			File target = new File(file, imagepath);
			// Resolves both paths canonically and returns without copying or recording when
			// imagepath would land outside the target folder, for example a name starting with
			// "../".
			if (!target.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
				return;
			}
			// Only successful copies are recorded, so glidePaths can hold fewer entries than there
			// are images.
			if (copyFile(glidePath, newpath + imagepath)) {
				glidePaths.add(newpath + imagepath);
			}

			Log.e("glide", "newpath =" + newpath + imagepath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the source file is missing. Otherwise it overwrites newPath, and any error
	 * is only logged. True only when the whole file was copied.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				// Copies in 1024-byte chunks; writing byteRead bytes keeps the last partial chunk
				// from being padded.
				byte[] buffer = new byte[1024];
				int byteRead;
				while ((byteRead = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteRead);
				}
				inStream.close();
				fs.close();
				return true;
			}
		} catch (Exception e) {
			System.out.println("复制文件操作出错");
			e.printStackTrace();
		}
		return false;
	}

	@Click(R.id.rl_campaigns)
	protected void rl_campaigns() {
		// Sends type 2 along with the campaign objects resolved in afterViews.
		CampaignActivity_.intent(this).extra("type", 2).CampaignList(campaignList).start();
	}

	/**
	 * A canceled order overrides its status. Otherwise the status picks the label, badge and
	 * colour. Only the default branch can enable the change button, and only when orderMethod is
	 * 1.
	 */
	private void setStatusViews(DailyOrderInfo orderInfo) {
		mCodeTextView.setText(getString(R.string.now_order_code, orderInfo.getOrderCode()));

		if (orderInfo.isCanceled()) {
			mSateTextView.setText(getString(R.string.now_order_state_cancel));
			mSateTextView.setBackgroundResource(R.drawable.bg_order_state_seven_circle);
			mSateTextView.setTextColor(getResources().getColor(android.R.color.secondary_text_light_nodisable));
			mChangeOrderButton.setEnabled(false);
		} else {
			switch (orderInfo.getStatus()) {
				default:
					mSateTextView.setText(getString(R.string.now_order_state_not_confirmed));
					mSateTextView.setBackgroundResource(R.drawable.bg_order_state_no_comfirm_circle);
					mSateTextView.setTextColor(getResources().getColor(R.color.red));
					// With orderMethod 1, editing is allowed only for orders created today; when
					// orderMethod is anything else, the button keeps the state it already has.
					if (mSettingPref.orderMethod().get() == 1) {
						try {
							Date date = Formatter.dateTime.parse(orderInfo.getCreated());
							mChangeOrderButton.setEnabled(DateUtils.isToday(date.getTime()));
						} catch (Exception e) {
							mChangeOrderButton.setEnabled(false);
						}
					}
					break;
				case DailyOrderInfo.STATE_NOT_APPROVE:
					mSateTextView.setText(getString(R.string.now_order_state_not_approve));
					mSateTextView.setBackgroundResource(R.drawable.bg_order_state_no_comfirm_circle);
					mSateTextView.setTextColor(getResources().getColor(R.color.red));
					mChangeOrderButton.setEnabled(false);
					break;

				case DailyOrderInfo.STATE_NOT_OUT_STOCK:
					mSateTextView.setText(getString(R.string.now_order_state_not_out_stock));
					mSateTextView.setBackgroundResource(R.drawable.bg_order_state_no_delivery_circle);
					mSateTextView.setTextColor(getResources().getColor(android.R.color.holo_green_light));
					mChangeOrderButton.setEnabled(false);
					break;
				case DailyOrderInfo.STATE_NOT_DELIVERY:
					mSateTextView.setText(getString(R.string.now_order_state_not_delivery));
					mSateTextView.setBackgroundResource(R.drawable.bg_order_state_no_storage_circle);
					mSateTextView.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
					mChangeOrderButton.setEnabled(false);
					break;
				case DailyOrderInfo.STATE_NOT_EXAMINE:
					mSateTextView.setText(getString(R.string.now_order_state_not_examine));
					mSateTextView.setBackgroundResource(R.drawable.bg_order_state_no_storage_circle);
					mSateTextView.setTextColor(getResources().getColor(android.R.color.holo_orange_light));
					mChangeOrderButton.setEnabled(false);
					break;
				case DailyOrderInfo.STATE_FINISHED:
					mSateTextView.setText(getString(R.string.now_order_state_finished));
					mSateTextView.setBackgroundResource(R.drawable.bg_order_state_finished_circle);
					mSateTextView.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
					mChangeOrderButton.setEnabled(false);
					break;
			}
		}
	}

	@Click(R.id.order_change_button)
	protected void changeOrder() {
		// Editing opens only after the server check below succeeds; the check runs in the
		// background, so the editor launch is posted back through openEditOrder.
		dailyOrderCheck(new Runnable() {

			@Override
			public void run() {
				openEditOrder();
			}
		});
	}

	@UiThread
	protected void openEditOrder() {
		// Passes only the image copies finished so far; copies still queued are not included.
		OrderActivity_.intent(this).extraOrderCode(extraOrderCode).picPathList(glidePaths).start();
	}

	@Background
	protected void dailyOrderCheck(Runnable runIfSucceed) {
		try {
			// Posts edit_order=1; a status of exactly "OK" means editing is allowed.
			CommonResult commonResult = mWebClientHelper.create("order/is-new-order-allowed")
					.put("edit_order", "1")
					.doPost();

			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				runIfSucceed.run();
			} else {
				// When the shop is unavailable, confirming the message unbinds the shop and
				// restarts the app; any other refusal is shown as an error through showProgress.
				if (WebClientHelper.isShopUnavailable(commonResult)) {
					showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mApp.unBindShop();
							mApp.restart(OrderDetailActivity.this);
						}
					});
					showProgress(false, null);
				} else {
					showProgress(false, commonResult.getErrorMsg());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including network failure, is reported with the generic internet
			// error string.
			showProgress(false, this.getString(R.string.internet_error));
		}
	}

	/**
	 * Pinned-header list adapter over the same rows and indexer; a row shows its group header only
	 * when it is the first position of its section.
	 */
	class OrderPinnedHeaderListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
		@Override
		public int getCount() {
			return mDailyOrderDetails == null ? 0 : mDailyOrderDetails.size();
		}

		@Override
		public DailyOrderDetailInfo getItem(int position) {
			return mDailyOrderDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mDailyOrderDetails.get(position).get_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(R.layout.order_pinned_header_item, null);
			}

			// The tag is checked separately from inflation, so a recycled view that has no holder
			// yet still gets one.
			viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);

				viewHolder.group_title_layout = (RelativeLayout) convertView.findViewById(R.id.group_title_layout);
				viewHolder.group_title = (TextView) convertView.findViewById(R.id.group_title);
				viewHolder.group_title_amount = (TextView) convertView.findViewById(R.id.group_title_amount);
				viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.num = (TextView) convertView.findViewById(R.id.item_num);
				viewHolder.amount = (TextView) convertView.findViewById(R.id.item_amount);

				// Amounts are hidden only when the holder is first built, which is enough while
				// the preference stays the same for the screen's lifetime.
				if (!mSettingPref.show_price_to_shop().get()) {
					viewHolder.group_title_amount.setVisibility(View.GONE);
					viewHolder.amount.setVisibility(View.GONE);
				}
			}
			DailyOrderDetailInfo orderInfo = mDailyOrderDetails.get(position);

			int section = mIndexer.getSectionForPosition(position);
			if (mIndexer.getPositionForSection(section) == position) {
				viewHolder.group_title_layout.setVisibility(View.VISIBLE);
				viewHolder.group_title.setText(orderInfo.getCategoryName());
				// Group header amount comes from the precomputed category subtotal, not from the
				// visible rows.
				viewHolder.group_title_amount.setText(getString(R.string.fragment_pending_submission_detail_subtotal_title, mCategoryAmount.get(orderInfo.getCategoryName())));
			} else {
				viewHolder.group_title_layout.setVisibility(View.GONE);
			}
			viewHolder.name.setSelected(true);
			viewHolder.name.setText(orderInfo.getMaterialName());

			viewHolder.num.setText(String.valueOf(orderInfo.getApplyNum()) + (orderInfo.getUnit() == null ? "" : orderInfo.getUnit()));

			viewHolder.amount.setText(getString(R.string.fragment_pending_submission_detail_subtotal_title, Arith.mul(orderInfo.getApplyNum() , orderInfo.getPrice())));

			return convertView;
		}

		class ViewHolder {
			public RelativeLayout group_title_layout;
			public TextView group_title;
			public TextView group_title_amount;
			public TextView name;
			public TextView num;
			public TextView amount;
		}

		@Override
		public void configurePinnedHeader(View v, int position, int alpha) {
			if (position < getCount()) {
				TextView textView = (TextView) v.findViewById(R.id.group_title);
				DailyOrderDetailInfo conversation = mDailyOrderDetails.get(position);
				textView.setText(conversation.getCategoryName());

				if (!mSettingPref.show_price_to_shop().get()) {
					v.findViewById(R.id.group_title_amount).setVisibility(View.GONE);
				} else {
					((TextView) v.findViewById(R.id.group_title_amount)).setText(getString(R.string.fragment_pending_submission_detail_subtotal_title, mCategoryAmount.get(mDailyOrderDetails.get(position).getCategoryName())));
				}
			}
		}

		/**
		 * Top position at which the header is hidden; -1 turns that rule off, and each call that
		 * gets past the first check resets it to -1.
		 */
		private int locationPosition = -1;

		/**
		 * Returns 0 when the header is hidden, 2 when the top row is the last row of its section
		 * so the next header pushes it up, and 1 otherwise. For example, if the next section
		 * starts at 2, a top row of 1 returns 2 and a top row of 0 returns 1.
		 */
		@Override
		public int getPinnedHeaderState(int position) {
			// realPosition指当前ListView位于最顶端的Item position
			int realPosition = position;
			// 0: header gone, 1: header visible, 2: header pushed up
			if (realPosition < 0 || (locationPosition != -1 && locationPosition == realPosition)) {
				return 0;
			}

			locationPosition = -1;
			int section = mIndexer.getSectionForPosition(realPosition);

			// 判断是否临近布局改变的Position
			int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
			// A next-section position of -1 means the top row is in the last section, so the
			// header stays fully shown.
			if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
				return 2;
			}

			return 1;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Keeps the pinned header in step with the first visible row on every scroll.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}
	}

	/**
	 * Adapter set on the full-height list; besides the header and quantity, it can show a
	 * struck-through original amount above the discounted amount, and each row's memo.
	 */
	class FullHeightListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDailyOrderDetails == null ? 0 : mDailyOrderDetails.size();
		}

		@Override
		public DailyOrderDetailInfo getItem(int position) {
			return mDailyOrderDetails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return getItem(position).get_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated with the application context; the holder is stored in the tag so
				// recycled views skip the lookups.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.order_pinned_header_item, null);
				viewHolder.group_title_layout = (RelativeLayout) convertView.findViewById(R.id.group_title_layout);
				viewHolder.group_title = (TextView) convertView.findViewById(R.id.group_title);
				viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.num = (TextView) convertView.findViewById(R.id.item_num);
				viewHolder.tv_up = (TextView) convertView.findViewById(R.id.tv_up);
				viewHolder.tv_down = (TextView) convertView.findViewById(R.id.tv_down);
				viewHolder.ll_price = (LinearLayout) convertView.findViewById(R.id.ll_price);
				viewHolder.tv_memo = (TextView) convertView.findViewById(R.id.item_memo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DailyOrderDetailInfo orderInfo = getItem(position);

			int section = mIndexer.getSectionForPosition(position);
			if (mIndexer.getPositionForSection(section) == position) {
				viewHolder.group_title_layout.setVisibility(View.VISIBLE);
				viewHolder.group_title.setText(orderInfo.getCategoryName());

			} else {
				viewHolder.group_title_layout.setVisibility(View.GONE);
			}

			viewHolder.name.setSelected(true);
			viewHolder.name.setText(orderInfo.getMaterialName());

			viewHolder.num.setText(String.valueOf(orderInfo.getApplyNum()) + (orderInfo.getUnit() == null ? "" : orderInfo.getUnit()));

			// Both amounts are formatted even when prices are hidden, since the branch below
			// decides which to show.
			String nowContent = getString(R.string.fragment_pending_submission_detail_subtotal_title, Arith.mul(orderInfo.getApplyNum() , orderInfo.getPrice()));
			String orgContent = getString(R.string.fragment_pending_submission_detail_subtotal_title, Arith.mul(orderInfo.getApplyNum() , orderInfo.getOrg_price()));
			if (!mSettingPref.show_price_to_shop().get()) {
				viewHolder.ll_price.setVisibility(View.GONE);
			} else {
				// 物品是否有活动
				if (isCampaign(orderInfo.getPrice() - orderInfo.getOrg_price())) {
					viewHolder.tv_down.setVisibility(View.VISIBLE);
					viewHolder.ll_price.setVisibility(View.VISIBLE);
					spannableString = new SpannableString(orgContent);
					spannableString.setSpan(new StrikethroughSpan(), 0, orgContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.tv_up.setText(spannableString);
					viewHolder.tv_down.setText(nowContent);
				} else {
					viewHolder.tv_down.setVisibility(View.GONE);
					viewHolder.tv_up.setText(nowContent);

				}
			}

			// The memo row is hidden explicitly so a recycled view does not keep another row's
			// memo.
			if (!TextUtils.isEmpty(orderInfo.getMemo())) {
				viewHolder.tv_memo.setText(orderInfo.getMemo());
				viewHolder.tv_memo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_memo.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			public RelativeLayout group_title_layout;
			public TextView group_title;
			public TextView name;
			public TextView num;
			public TextView tv_up;
			public TextView tv_down;
			public LinearLayout ll_price;
			public TextView tv_memo;

		}

		/**
		 * True only for a strictly negative difference; zero or positive means the item is not
		 * discounted.
		 */
		private boolean isCampaign(double result) {
			if (result < 0) {
				return true;
			}
			return false;

		}

	}

	@Override
	protected void onDestroy() {
		// Releases the application's image cache, then clears Glide's disk and memory caches
		// before the activity is torn down.
		mApp.releaseImageCache();

		// To be safe, you should call this on a background thread, since it may take some time to complete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Glide.get(OrderDetailActivity.this).clearDiskCache();
			}
		}).start();

		// You must call this on the main thread.
		Glide.get(this).clearMemory();
		super.onDestroy();
	}
}
