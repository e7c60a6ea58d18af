/*
 * Shows a material list for order entry through CollectNewOrderAdapter, backed by the order detail
 * map of NewOrderIndex. Row callbacks drive a SoftKeyboard that the host passes in through
 * initData. That call must come before any row is touched, because the callbacks use mSoftKeyboard
 * directly. A changed quantity is checked against the material's multiple and minimum, with red
 * text and a toast when it fails. It is then written into NewOrderIndex, and the host
 * OrderActivity recalculates its count and total.
 */
package cn.valrolor.shopkeeper.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.MaterialDetailActivity_;
import cn.valrolor.shopkeeper.OrderActivity;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.adapter.CollectNewOrderAdapter;
import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.util.ToastUtils;
import cn.valrolor.shopkeeper.view.NewOrderListItem;
import cn.valrolor.shopkeeper.view.SoftKeyboard;

import com.pridevel.component.BaseFragment;
import com.pridevel.util.Arith;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;

@EFragment(R.layout.fragment_collect)
public class CollectViewPageFragment extends BaseFragment {

	@ViewById(R.id.collect_material_list)
	ListView mCollectMaterialListView;
	@Pref
	HelpPref_ mHelpPref;
	@Bean
	CollectNewOrderAdapter collectNewOrderAdapter;
	@Bean
	NewOrderIndex mOrderIndex;
	
	private NewOrderListItem.Callbacks mItemCallbacks = new NewOrderListItem.Callbacks() {
		// Remembers the last EditText bound to the keyboard, so a later row click can clear its
		// focus.
		EditText currentNumView;
		@Override
		public boolean onItemClick(MaterialInfo materila, double newNum,
				EditText editText) {
			boolean isChecked = false;
			// A row click is reported as handled (true) only when it closes a visible keyboard.
			// Otherwise it returns false.
			if (mSoftKeyboard.getVisibility() == View.VISIBLE) {
				mSoftKeyboard.setVisibility(View.GONE);
				if (currentNumView != null) {
					currentNumView.clearFocus();
				}
				// The keyboard was just set to GONE, so the visibility test always passes here and
				// validation runs whenever newNum is positive.
				if (newNum > 0 && mSoftKeyboard.getVisibility() != View.VISIBLE) {
					showMultipleToast(materila, newNum, editText);
				}
				isChecked = true;
			}
			return isChecked;
		}

		@Override
		public void onNumClick(MaterialInfo info, EditText editText) {
			currentNumView = editText;
			mSoftKeyboard.bind(editText);
		}

		@Override
		public void afterNumChanged(MaterialInfo material, double newNum,EditText editText) {
			// Validation waits until the keyboard is hidden, but the order index is updated on
			// every change either way.
			if (newNum > 0 && mSoftKeyboard.getVisibility() != View.VISIBLE) {
				showMultipleToast(material, newNum, editText);
			}
			mOrderIndex.processNumChangeByMaterial(material, newNum);
			((OrderActivity) getActivity()).refreshOrderedCountAndTotal();
		}

		
		@Override
		public void onFavClicked(MaterialInfo materila, CheckBox checkBox) {
			collectNewOrderAdapter.refreshDate();
		}

		@Override
		public void onClickMaterial(MaterialInfo materila, DailyOrderDetailInfo detail,
				boolean fav) {
			try {
				// A null detail is sent as an empty string. The result comes back under
				// EditOrderFragment.MATERIAL_DETAIL.
				MaterialDetailActivity_
						.intent(getActivity())
						.materialJson(materila.asJSON(false).toString())
						.dailyOrderDetailJson(detail==null?"" : detail.asJSON(false).toString())
						.checked(fav)
						.startForResult(EditOrderFragment.MATERIAL_DETAIL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void showMultipleToast(MaterialInfo materila, double newNum,
			EditText editText) {
		if (materila != null) {
			String msg = "";
			double multiple = materila.getMultiple();
			double minNum = materila.getMinNum();
			if (multiple > 0) {
				// Both values are scaled by 100 first, so two-decimal quantities compare as
				// hundredths. For example, 2.3 against a multiple of 0.5 gives 230 % 50 = 30, a
				// mismatch, while 2.5 gives 0 and passes.
				if ((Arith.round(newNum * 100) % Arith.round(multiple * 100)) >= 0.000001) {
					msg = getSupportString(R.string.daily_order_order_rule_mutiple_dismatch,
							materila.getMaterialName(), multiple);
				}
			}
			// This check runs after the multiple check and overwrites its message. A quantity that
			// fails both shows only the minimum message.
			if (minNum > 0) {
				if (newNum < minNum) {
					msg = getSupportString(R.string.daily_order_order_rule_min_num_dismatch,
							materila.getMaterialName(), minNum);
				}
			}
			if (!TextUtils.isEmpty(msg)) {
				editText.setTextColor(Color.RED);
				ToastUtils.showToast(getContext(), msg, Gravity.CENTER);
			} else {
				// Resetting to black clears a red mark left by an earlier invalid entry.
				editText.setTextColor(Color.BLACK);
			}
		}
	}

	private SoftKeyboard mSoftKeyboard;

	@AfterViews
	protected void afterViews() {
		TextView textView = new TextView(getActivity());
		// The empty footer adds 250 pixels of blank space below the last row.
		textView.setHeight(250);
		// The adapter receives the callbacks and the shared order map before it is attached. The
		// footer is added before setAdapter, which older ListView versions require.
		collectNewOrderAdapter.setDate(mItemCallbacks, mOrderIndex.getOrderDetailMap());
		mCollectMaterialListView.addFooterView(textView);
		mCollectMaterialListView.setAdapter(collectNewOrderAdapter);
	}

	/**
	 * This must run before any row callback, since the callbacks dereference mSoftKeyboard.
	 */
	public void initData(SoftKeyboard mSoftKeyboard) {
		this.mSoftKeyboard = mSoftKeyboard;
	}

	public void refreshDate() {
		collectNewOrderAdapter.refreshDate();
	}

}
