/*
 * A list row for a new order that shows one material's name, unit (optionally with price), ordered
 * quantity, memo icon and favourite checkbox, reading the material's current order line from the
 * shared NewOrderIndex by material code. bind stores the material and favourite flag and calls
 * setView to fill the views; the plus and minus buttons, touches on the quantity field, the memo
 * dialog and the checkbox then change state and report to a Callbacks listener. The quantity field
 * takes no typed input, and the editViewChange flag decides whether its text changes are
 * forwarded. setBaseURL, setShowPrice and setShowMaterialImage are read later by setView and
 * setMaterialImage, so they should be set first. bind must run before add or less, because it
 * creates the df formatter they use.
 */
package cn.valrolor.shopkeeper.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.Formatter;

import com.pridevel.util.Arith;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 新订单-列表的一项
 */
@EViewGroup(R.layout.list_item_new_order)
public class NewOrderListItem extends LinearLayout {

	/**
	 * Do-nothing listener used whenever no real one is set, so every mCallbacks call can be made
	 * without a null check; its onItemClick reports false.
	 */
	private static final Callbacks dummyCallbacks = new Callbacks() {

		@Override
		public boolean onItemClick(MaterialInfo material, double newNumber, EditText numView) {
			return false;
		}

		@Override
		public void onNumClick(MaterialInfo material, EditText numView) {

		}

		@Override
		public void afterNumChanged(MaterialInfo material, double newNumber, EditText numView) {

		}

		@Override
		public void onFavClicked(MaterialInfo material, CheckBox checkBox) {

		}

		@Override
		public void onClickMaterial(MaterialInfo material, DailyOrderDetailInfo orderDetailInfo, boolean isFav) {

		}
	};
	@App
	MainApplication mApp;
	@Pref
	SettingPref_ mSettingPref;
	@Bean
	NewOrderIndex mOrderIndex;
	@ViewById(R.id.standard_name)
	TextView mStandardName;
	@ViewById(R.id.checkbox)
	CheckBox checkBox;
	@ViewById(R.id.material_img)
	MaterialImageView mMaterialImg;
	@ViewById(R.id.memo)
	ImageView mMemoView;
	/**名称*/
	@ViewById(R.id.textview_name)
	TextView mNameView;
	/**数量*/
	@ViewById(R.id.edittext_num)
	EditText mNumView;
	/**单位 */
	@ViewById(R.id.textview_unit)
	TextView mUnitView;
	//商品图片base URL
	private String BaseURL = "";
	/**商品信息*/
	protected MaterialInfo mMaterial;
	/** 是否选中 */
	private boolean mChecked;

	/**
	 * Starts as the do-nothing listener; setCallbacks puts it back when passed null.
	 */
	protected Callbacks mCallbacks = dummyCallbacks;

	//记录下来,在afterNumChanged中判断是否是手动修改 如果不是,则不回调Callbacks里的afterNumChanged
	private boolean editViewChange = false;

	//此处决定是否显示商品图片
	private boolean ShowMaterialImage;
	//此处决定是否显示商品价格
	private boolean ShowPrice;

	/**
	 * Two-decimal formatter created in bind. The plus and minus buttons write quantities with it,
	 * and the text is parsed back with Double.parseDouble.
	 */
	private DecimalFormat df;

	public NewOrderListItem(Context context) {
		super(context);
	}

	public NewOrderListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBaseURL(String URL) {
		this.BaseURL = URL;
	}

	public void setShowMaterialImage(boolean showMaterialImage) {
		ShowMaterialImage = showMaterialImage;
	}

	public void setShowPrice(boolean showPrice) {
		ShowPrice = showPrice;
	}

	/**
	 * @param isFav 常用勾选框是否选中
	 */
	public NewOrderListItem bind(MaterialInfo info, DailyOrderDetailInfo orderDetailInfo, boolean isFav) {
		// The CHINA locale symbols make '.' the decimal separator, so Double.parseDouble can read
		// the text back: 2.5 + 1 is written as "3.50".
		df= new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
		// Cleared on every bind, so the text set by setView is not forwarded to afterNumChanged as
		// a user edit; only a later touch on the field turns forwarding back on.
		editViewChange = false;
		mMaterial = info;
		mChecked = isFav;
		setView();
		return this;
	}

	@UiThread
	protected void setView() {
		// A null result means the material has no line in the current order yet.
		DailyOrderDetailInfo tempOrderDetail = mOrderIndex.getOrderDetailByCode(mMaterial.getMaterialCode());
		mNameView.setText(mMaterial.getMaterialName());
		if (tempOrderDetail != null) {
			// A nonzero quantity gets the highlighted background; zero gets the plain one.
			if (tempOrderDetail.getApplyNum() != 0) {
				mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
			} else {
				mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
			}
			mNumView.setText(Formatter.decimalDotTwo.format(tempOrderDetail.getApplyNum()));
			if (ShowPrice) {
				// With an order line, the shown price is the line's price, otherwise the
				// material's supply price. A nonempty unit comment is appended in brackets, so
				// unit "kg" with comment "bag" shows as "kg(bag)".
				mUnitView.setText(getContext().getString(R.string.new_order_material_price_and_unit, tempOrderDetail.getPrice(),
						mMaterial.getUnit() + (TextUtils.isEmpty(mMaterial.getUnitComment()) ? "" : "(" + mMaterial.getUnitComment() + ")")));
			} else {
				mUnitView.setText(getContext().getString(R.string.new_order_material_item_unit,
						mMaterial.getUnit() + (TextUtils.isEmpty(mMaterial.getUnitComment()) ? "" : "(" + mMaterial.getUnitComment() + ")")));
			}
		} else {
			// No order line: the quantity field is blank and plain.
			mNumView.setText("");
			mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
			if (ShowPrice) {
				mUnitView.setText(getContext().getString(R.string.new_order_material_price_and_unit, mMaterial.getSupplyPrice(),
						mMaterial.getUnit() + (TextUtils.isEmpty(mMaterial.getUnitComment()) ? "" : "(" + mMaterial.getUnitComment() + ")")));
			} else {
				mUnitView.setText(getContext().getString(R.string.new_order_material_item_unit,
						mMaterial.getUnit() + (TextUtils.isEmpty(mMaterial.getUnitComment()) ? "" : "(" + mMaterial.getUnitComment() + ")")));
			}
		}
		checkBox.setChecked(mChecked);

		setMemoView();
		// The red/black quantity colour is checked only here and in less; setEditTextColor does
		// nothing without an order line.
		setEditTextColor(mMaterial, tempOrderDetail);
	}

	private void setMemoView() {
		// The memo icon shows only when the memo setting is on and the material has an order line.
		// INVISIBLE keeps the icon's space in the layout.
		if (mSettingPref.order_detail_memo().get()) {
			DailyOrderDetailInfo tempOrderDetail = mOrderIndex.getOrderDetailByCode(mMaterial.getMaterialCode());
			if (tempOrderDetail != null) {
				if (!TextUtils.isEmpty(tempOrderDetail.getMemo())) {
					mMemoView.setImageResource(R.drawable.ic_edit_memo);
				} else {
					mMemoView.setImageResource(R.drawable.ic_edit_memo_empty);
				}
				mMemoView.setVisibility(VISIBLE);
			} else {
				mMemoView.setVisibility(INVISIBLE);
			}
		} else {
			mMemoView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * 设置数量编辑框中的字体颜色
	 */
	private void setEditTextColor(MaterialInfo tempMaterial, DailyOrderDetailInfo tempOrderDetail) {
		// If either argument is null, the current text colour is left unchanged.
		if (tempMaterial != null && tempOrderDetail != null) {
			double multiple = tempMaterial.getMultiple();
			double startNum = tempMaterial.getMinNum();
			double num = tempOrderDetail.getApplyNum();
			boolean isChange = false;

			if (multiple > 0) {
				//是否是最小订货量的整数倍
				double mod = Arith.round(100 * num) % Arith.round(100 * multiple);
				if (mod >= 1e-06)
					isChange = true;
			}
			// A positive minimum also turns the text red when the quantity is below it; for
			// example, minimum 5 with quantity 3 is red.
			if (startNum > 0) {
				//是否大于最低起订量
				if (num < startNum)
					isChange = true;
			}

			if (isChange) {
				mNumView.setTextColor(Color.RED);
			} else {
				mNumView.setTextColor(Color.BLACK);
			}
		}
	}

	@Click({ R.id.material_img, R.id.textview_name, R.id.standard_name })
	protected void materialLayout() {
		// Passes the order line as it is now, which can be null, together with the favourite flag
		// from bind.
		mCallbacks.onClickMaterial(mMaterial, mOrderIndex.getOrderDetailByCode(mMaterial.getMaterialCode()), mChecked);
	}

	@Click(R.id.checkbox)
	protected void checkBox() {
		// By the time the click handler runs, the checkbox already shows its new state. The index
		// is updated before the listener is told.
		if (checkBox.isChecked()) {
			mOrderIndex.addFavMaterial(mMaterial.getMaterialCode());
		} else {
			mOrderIndex.removeFavMaterial(mMaterial.getMaterialCode());
		}
		mCallbacks.onFavClicked(mMaterial, checkBox);
	}

	@Click(R.id.memo)
	protected void editMemo() {
		// The memo dialog opens only when the memo setting is on and the order line exists with an
		// autoFlg of 0; otherwise the tap does nothing.
		if (mSettingPref.order_detail_memo().get()) {
			final DailyOrderDetailInfo tempOrderDetail = mOrderIndex.getOrderDetailByCode(mMaterial.getMaterialCode());
			if (tempOrderDetail != null && tempOrderDetail.getAutoFlg() == 0) {
				final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_memo, null);
				final EditText memoView = (EditText) view.findViewById(R.id.text);
				// Prefills the box with the saved memo, or with an empty text when there is none.
				memoView.setText(TextUtils.isEmpty(tempOrderDetail.getMemo()) ? "" : tempOrderDetail.getMemo());
				// The dialog cannot be dismissed by tapping outside it. Cancel closes it without
				// saving.
				final Dialog dialog = new AlertDialog.Builder(getContext())
					.setTitle(getResources().getString(R.string.new_order_material_memo_dialog_title, mMaterial.getMaterialName()))
					.setView(view)
					.setCancelable(false)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK saves the memo through the index and then switches the icon
							// between filled and empty to match the text.
							mOrderIndex.processMemoChangeByMaterialCode(mMaterial.getMaterialCode(), memoView.getText().toString());
							if (!TextUtils.isEmpty(memoView.getText().toString())) {
								mMemoView.setImageResource(R.drawable.ic_edit_memo);
							} else {
								mMemoView.setImageResource(R.drawable.ic_edit_memo_empty);
							}
						}
					}).create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface di) {
						// Puts the cursor after the prefilled text.
						memoView.setSelection(memoView.getText().length());
						memoView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								// An editor action that carries an Enter key event is consumed
								// here, so Enter does nothing in the memo box.
								if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
									return true;
								}
								return false;
							}
						});
						((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * 设置标准名称
	 */
	@UiThread
	public void setStandardName(String standardName) {
		// 标准名称
		mStandardName.setText(TextUtils.isEmpty(standardName) ? "" : standardName);
	}

	/**
	 * 设置商品图片Url
	 */
	public void setMaterialImage(String imgPath) {
		// The image shows only when images are enabled and the path is nonempty. The loaded URL is
		// BaseURL plus the path, so setBaseURL must come before this call.
		if (ShowMaterialImage) {
			if (!TextUtils.isEmpty(imgPath)) {
				mMaterialImg.setVisibility(VISIBLE);
				mMaterialImg.bind(BaseURL + imgPath);
				Log.e("image", "path:" + BaseURL + imgPath);
			} else {
				mMaterialImg.setVisibility(GONE);
			}
		} else {
			mMaterialImg.setVisibility(GONE);
		}
	}

	@AfterViews
	protected void afterViews() {
		// 不允许直接输入数量
		mNumView.setInputType(InputType.TYPE_NULL);
		// The field takes no keyboard input and has no long-press menu, so the quantity changes
		// only through the buttons and the listener's handling of taps.
		mNumView.setLongClickable(false);
		// A tap on the row reports the shown quantity, with empty text counted as 0. The
		// listener's return value has no effect.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mCallbacks.onItemClick(mMaterial,
					Double.parseDouble(TextUtils.isEmpty(mNumView.getText().toString()) ? "0" : mNumView.getText().toString()),
					mNumView)) {
				}
			}
		});
	}

	public void setCallbacks(Callbacks callbacks) {
		// A null argument falls back to the do-nothing listener, so mCallbacks is never null.
		if (callbacks != null) {
			mCallbacks = callbacks;
		} else {
			mCallbacks = dummyCallbacks;
		}
	}

	/**
	 * 点击数量栏的时候的事件回调
	 */
	@Touch(R.id.edittext_num)
	protected boolean onNumTouch(MotionEvent event, View view) {
		// Only a finger lift counts as a tap. It notifies the listener and turns on forwarding of
		// later text changes. Returning false lets the field still handle the touch itself.
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				mCallbacks.onNumClick(mMaterial, mNumView);
				editViewChange = true;
				break;
		}
		return false;
	}

	/**
	 * 数量栏焦点变化的时候的事件回调
	 */
	@FocusChange(R.id.edittext_num)
	protected void focusChangeOnNumView(View v, boolean hasFocus) {
		// On focus the text is selected; zero or unparsable text gets the highlighted background.
		// When focus leaves, such text gets the plain background back. A nonzero quantity keeps
		// its background in both cases.
		if (hasFocus) {
			mNumView.selectAll();
			try {
				if (Arith.equals(0, Double.parseDouble(mNumView.getText().toString()))) {
					mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
				}

			} catch (final NumberFormatException e) {
				mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
			}
		} else {
			try {
				if (Arith.equals(0, Double.parseDouble(mNumView.getText().toString()))) {
					mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
				}

			} catch (final NumberFormatException e) {
				mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
			}
		}
	}

	/**
	 * 数量变化的时候的事件回调
	 */
	@AfterTextChange(R.id.edittext_num)
	protected void afterNumChanged(final TextView tv, Editable text) {
		// Text changes reach the listener only after the field has been tapped since the last
		// bind; text that cannot be parsed is reported as 0. The memo icon is refreshed on every
		// change.
		if (editViewChange) {
			try {
				mCallbacks.afterNumChanged(mMaterial, Double.parseDouble(mNumView.getText().toString()), mNumView);
			} catch (NumberFormatException e) {
				mCallbacks.afterNumChanged(mMaterial, 0, mNumView);
			}
		}
		setMemoView();
	}

	/**
	 * 加号按钮处理
	 */
	@Click(R.id.add)
	protected void add() {
		try {
			// Empty or zero text starts at 1; otherwise the quantity goes up by one, so "2.50"
			// becomes "3.50" and 3.5 is reported. setText also fires afterNumChanged, which passes
			// the value on again when editViewChange is set.
			if (!TextUtils.isEmpty(mNumView.getText().toString()) && Double.parseDouble(mNumView.getText().toString()) != 0) {
				double amount = Double.parseDouble(mNumView.getText().toString());
				mNumView.setText(df.format(amount + 1));
				mCallbacks.afterNumChanged(mMaterial, amount + 1, mNumView);
			} else {
				// 默认开始是 1
				mNumView.setText(df.format(1));
				mCallbacks.afterNumChanged(mMaterial, 1, mNumView);
				mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
			}
		} catch (final NumberFormatException e) {
			mCallbacks.afterNumChanged(mMaterial, 0, mNumView);
			mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
		}
		setMemoView();
	}

	/**
	 * 减号按钮处理
	 */
	@Click(R.id.less)
	protected void less() {
		// The quantity goes down by one but never below 0: "3.00" becomes "2.00", and "0.50"
		// becomes "0.00" with 0 reported. At 0 the text is set back to black, since the red rules
		// do not apply.
		if (!TextUtils.isEmpty(mNumView.getText().toString()) && Double.parseDouble(mNumView.getText().toString()) != 0) {
			double amount = Double.parseDouble(mNumView.getText().toString());
			mNumView.setText(df.format((amount - 1 > 0) ? amount - 1 : 0));
			mCallbacks.afterNumChanged(mMaterial, (amount - 1 > 0) ? amount - 1 : 0, mNumView);
			mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
			if (amount-1 <= 0){
				mNumView.setTextColor(Color.BLACK);
			}
		} else {
			mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
		}
		setMemoView();
	}

	/**
	 * Listener through which the row reports taps and quantity or favourite changes to its host.
	 */
	public interface Callbacks {
		/**
		 * 点击某个商品的回调
		 * @param material 商品信息
		 * @param newNumber 数量，可能为0
		 * @param numView 对应的数量控件
		 */
		boolean onItemClick(MaterialInfo material, double newNumber, EditText numView);

		/**
		 * 点击某数量栏的事件回调
		 * @param material 商品信息
		 * @param numView 对应的数量控件
		 */
		void onNumClick(MaterialInfo material, EditText numView);

		/**
		 * 数量变化的事件回调
		 * @param material 商品信息
		 * @param newNumber 数量，可能为0
		 * @param numView 对应的数量控件
		 */
		void afterNumChanged(MaterialInfo material, double newNumber, EditText numView);

		/**
		 * 点击收藏的事件回调
		 * @param material 商品信息
		 * @param checkBox
		 */
		void onFavClicked(MaterialInfo material, CheckBox checkBox);

		/**
		 * Called on a tap on the image, name or standard name; orderInfo is null when the material
		 * has no order line.
		 */
		void onClickMaterial(MaterialInfo material, DailyOrderDetailInfo orderInfo, boolean isFav);
	}

}
