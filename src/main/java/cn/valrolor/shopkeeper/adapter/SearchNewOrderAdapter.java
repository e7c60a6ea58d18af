/*
 * A list adapter for material search results on the new-order screen. setDate stores the current
 * order lines, keyed by material code. refreshDate queries matching materials and builds one
 * checked flag per result from the favourites JSON array kept in preferences. getView draws each
 * row from the material, its order line (null if not ordered yet) and its flag. setDate must run
 * before any row is drawn, because getView reads mOrderDetailMap. refreshChecked recomputes the
 * flags without querying or calling notifyDataSetChanged.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.view.NewOrderListItem;
import cn.valrolor.shopkeeper.view.NewOrderListItem_;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;

@EBean
public class SearchNewOrderAdapter extends BaseAdapter {

	@RootContext
	Context context;

	@Bean
	SQLiteHelper mSQLiteHelper;

	@Pref
	HelpPref_ mHelpPref;
	@Pref
	InterfacePref_ mInterfacePref;
	@Pref
	SettingPref_ mSettingPref;

	/**
	 * Order lines keyed by material code; null until setDate runs, and never null after it.
	 */
	private HashMap<String, DailyOrderDetailInfo> mOrderDetailMap;

	private ArrayList<MaterialInfo> mMaterials = new ArrayList<MaterialInfo>();
	private ArrayList<String> mCollectMaterials = new ArrayList<String>();
	/**
	 * Holds one flag per entry of mMaterials at the same position, true when that material's code
	 * is a favourite. Stays null until a search returns at least one material.
	 */
	private ArrayList<Boolean> mChecked;

	private NewOrderListItem.Callbacks mItemCallbacks;

	public void setItemCallbacks(NewOrderListItem.Callbacks itemCallbacks) {
		mItemCallbacks = itemCallbacks;
	}

	/**
	 * If the stored text is not a valid JSON array, the favourites list stays empty. A null map is
	 * replaced by an empty one so the lookup in getView never meets null.
	 */
	public void setDate(HashMap<String, DailyOrderDetailInfo> map) {
		mCollectMaterials.clear();
		try {
			JSONArray objects = new JSONArray(mHelpPref.collect().get());

			for (int i = 0; i < objects.length(); i++) {
				mCollectMaterials.add(objects.optString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mOrderDetailMap = map;
		if (mOrderDetailMap == null) {
			mOrderDetailMap = new HashMap<String, DailyOrderDetailInfo>();
		}
	}

	public void refreshDate(String key) {
		// The old list is emptied and then replaced by the list the query returns.
		mMaterials.clear();
		mMaterials = mSQLiteHelper.getSearchMaterialList(key);

		mCollectMaterials.clear();
		try {
			JSONArray objects = new JSONArray(mHelpPref.collect().get());

			for (int i = 0; i < objects.length(); i++) {
				mCollectMaterials.add(objects.optString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Flags are rebuilt only when the search found rows; with zero rows getCount is 0, so
		// getView never reads mChecked. Example: results A, B, C with favourites ["B"] give false,
		// true, false.
		if (mMaterials.size() > 0) {
			if (mChecked == null) {
				mChecked = new ArrayList<Boolean>();
			} else {
				mChecked.clear();
			}
			for (MaterialInfo materialInfo : mMaterials) {
				if(mCollectMaterials.contains(materialInfo.getMaterialCode())) {
					mChecked.add(true);
				} else {
					mChecked.add(false);
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Same favourite check as refreshDate over the current results; the caller must notify the
	 * list to redraw.
	 */
	public void refreshChecked() {

		mCollectMaterials.clear();
		try {
			JSONArray objects = new JSONArray(mHelpPref.collect().get());

			for (int i = 0; i < objects.length(); i++) {
				mCollectMaterials.add(objects.optString(i));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mMaterials.size() > 0) {
			if (mChecked == null) {
				mChecked = new ArrayList<Boolean>();
			} else {
				mChecked.clear();
			}
			for (MaterialInfo materialInfo : mMaterials) {
				if (mCollectMaterials.contains(materialInfo.getMaterialCode())) {
					mChecked.add(true);
				} else {
					mChecked.add(false);
				}
			}
		}

	}

	/**
	 * Leaves mChecked untouched; getCount becomes 0, so the stale flags are never read.
	 */
	public void cleanDate() {
		mMaterials.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMaterials.size();
	}

	@Override
	public MaterialInfo getItem(int position) {
		return mMaterials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mMaterials.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewOrderListItem view;

		MaterialInfo item = getItem(position);

		// The caption is standard name, a newline, then production place, so "500g" and "Shandong"
		// give "500g\nShandong". With no standard name the whole caption is empty, even when a
		// place exists.
		String standardName;
		if (TextUtils.isEmpty(item.getStandardName())) {
			standardName = "";
		} else {
			standardName = item.getStandardName()
					+ "\n"
					+ (TextUtils.isEmpty(item.getProductionPlace()) ? "" : item
							.getProductionPlace());
		}

		// Rows are reused. The image base URL, the image and price settings, and the callbacks are
		// applied only when a row is first built, so setting changes reach only newly built rows.
		if (convertView == null) {
			view = NewOrderListItem_.build(context);
			convertView = view;

			view.setBaseURL("http://"
					+ mInterfacePref.serverUrl().get()
					+ "/upload/materials/"
					+ mInterfacePref.enterpriseID().get()
					+ "/"
					+ mInterfacePref.accountID().get()
					+ "/");

			view.setShowMaterialImage(mSettingPref.showMaterialImage().get());
			view.setShowPrice(mSettingPref.show_price_to_shop().get());
			view.setCallbacks(mItemCallbacks);
		} else {
			view = (NewOrderListItem) convertView;
		}

		view.setStandardName(standardName);
		view.setMaterialImage(item.getThumbnail());
		// Null when this material is not in the current order yet.
		DailyOrderDetailInfo orderDetail = mOrderDetailMap.get(item
				.getMaterialCode());

		view.bind(item, orderDetail, mChecked.get(position));

		return convertView;
	}

}
