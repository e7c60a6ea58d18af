/*
 * An app-wide in-memory cache of the order being built. refreshIndex reloads categories and
 * materials from the database into lookup maps, reads favourites from preferences, and rebuilds
 * the hand-picked lines and running total from a saved order or from today's cached lines. Later
 * calls change quantities, memos, favourites and gift lines in place, keeping mOrderDetailMap,
 * mSelectMaterialsByCategoryCode and mTotal in step. Getters return the live collections, so
 * callers share this state.
 */
package cn.valrolor.shopkeeper.cache;

import android.content.Context;
import android.text.format.DateUtils;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.CategoryInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.util.Formatter;

import com.pridevel.util.Arith;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;

@EBean(scope = EBean.Scope.Singleton)
public class NewOrderIndex {
	@RootContext
	Context context;

	@Bean
	SQLiteHelper mSQLiteHelper;
	@Pref
	HelpPref_ mHelpPref;
	@Pref
	AppPref_ mAppPref;

	// 商品总览排序
	private ArrayList<CategoryInfo> mCategories = new ArrayList<CategoryInfo>();

	// 搜索索引
	private HashMap<String, MaterialInfo> mAllMaterialIndexByCode = new HashMap<String, MaterialInfo>();
	/**
	 * Category code to its materials, in the order the database returns them.
	 */
	private HashMap<String, ArrayList<MaterialInfo>> mMaterialIndexByCategoryCode = new HashMap<String, ArrayList<MaterialInfo>>();

	// 收藏的商品编号
	private ArrayList<String> mFavMaterials = new ArrayList<String>();

	// 当前已选择商品
	private HashMap<String, DailyOrderDetailInfo> mOrderDetailMap = new HashMap<String, DailyOrderDetailInfo>();
	/**
	 * The keys of mOrderDetailMap grouped by category; a category whose last line is removed keeps
	 * an empty list.
	 */
	private HashMap<String, ArrayList<String>> mSelectMaterialsByCategoryCode = new HashMap<String, ArrayList<String>>();
	/**
	 * Sum of applyNum × price over hand-picked lines, updated incrementally rather than
	 * recomputed.
	 */
	private double mTotal = 0;

	// 赠品
	private HashMap<String, DailyOrderDetailInfo> mGiftOrderDetailMap = new HashMap<String, DailyOrderDetailInfo>();
	/**
	 * Gift lines are kept apart from hand-picked ones and are reset only by clearGifts, not by
	 * refreshIndex.
	 */
	private HashMap<String, ArrayList<String>> mGiftSelectMaterialsByCategoryCode = new HashMap<String, ArrayList<String>>();
	private double mGiftTotal = 0;

	/**
	 * 刷新商品分类、商品、列表
	 * 
	 * @param orderCode
	 * @return 返回商品Info不存在的历史订单
	 */
	public ArrayList<DailyOrderDetailInfo> refreshIndex(String orderCode) {
		mCategories = mSQLiteHelper.getCategoryList(false);

		// Every hand-picked index is emptied before reloading; gift state is left as it is.
		mAllMaterialIndexByCode.clear();
		mMaterialIndexByCategoryCode.clear();
		mFavMaterials.clear();
		mOrderDetailMap.clear();
		mSelectMaterialsByCategoryCode.clear();
		mTotal = 0;

		ArrayList<MaterialInfo> materials = mSQLiteHelper.getMaterials(true);
		for (MaterialInfo material : materials) {
			// If two materials share a code, the later one wins in the code map, but both stay in
			// the category list.
			mAllMaterialIndexByCode.put(material.getMaterialCode(), material);
			ArrayList<MaterialInfo> categoryMaterials = mMaterialIndexByCategoryCode
					.get(material.getCategoryCode());
			if (categoryMaterials == null) {
				categoryMaterials = new ArrayList<MaterialInfo>();
			}
			categoryMaterials.add(material);
			mMaterialIndexByCategoryCode.put(material.getCategoryCode(),
					categoryMaterials);
		}

		// Malformed favourites JSON is ignored and leaves the list empty.
		try {
			JSONArray objects = new JSONArray(mHelpPref.collect().get());
			for (int i = 0; i < objects.length(); i++) {
				mFavMaterials.add(objects.optString(i));
			}
		} catch (JSONException e) {
		}

		ArrayList<DailyOrderDetailInfo> tempOrderDetail = null;
		DailyOrderInfo order = mSQLiteHelper.getDailyOrderByCode(orderCode);
		if (order != null) {
			tempOrderDetail = mSQLiteHelper.getOrderDetailsByOrderID(
					order.getId(), null);
		}
		// Cached lines from an earlier day are discarded. From today, they replace the saved lines
		// only when orderCode is empty and either the saved order has no lines or the cache is
		// newer than the last submission. Example: last submit at 10:00 and cache at 11:00 uses
		// the cache.
		if (!DateUtils.isToday(mAppPref.cachedOrderDetailTime().get())) {
			mSQLiteHelper.clearCachedOrderDetails();
		} else {
			if ((tempOrderDetail == null || tempOrderDetail.size() == 0 || mAppPref
					.lastSubmitOrderTime().get() < mAppPref
					.cachedOrderDetailTime().get())
					&& "".equals(orderCode)) {
				tempOrderDetail = mSQLiteHelper.getCachedOrderDetails();
			}
		}

		// Lines whose material is missing from the index are returned to the caller; hand-picked
		// ones are still added to the selection below.
		ArrayList<DailyOrderDetailInfo> removeMaterial = new ArrayList<DailyOrderDetailInfo>();
		if (tempOrderDetail != null) {
			for (DailyOrderDetailInfo orderDetail : tempOrderDetail) {

				if (mAllMaterialIndexByCode
						.get(orderDetail.getMaterialCode()) == null) {
					removeMaterial.add(orderDetail);
				}

				// Only lines with flag 0 (hand-picked) are indexed and totalled, so quantity 3 at
				// price 2.5 adds 7.5; gift lines (flag 1) are skipped.
				if (orderDetail.getAutoFlg() == 0) {
					mOrderDetailMap.put(orderDetail.getMaterialCode(),
							orderDetail);
					mTotal += Arith.mul(orderDetail.getApplyNum(),
							orderDetail.getPrice());

					ArrayList<String> categorySelectMaterials = mSelectMaterialsByCategoryCode
							.get(orderDetail.getCategoryCode());
					if (categorySelectMaterials == null) {
						categorySelectMaterials = new ArrayList<String>();
					}
					categorySelectMaterials.add(orderDetail.getMaterialCode());
					mSelectMaterialsByCategoryCode.put(
							orderDetail.getCategoryCode(),
							categorySelectMaterials);
				}
			}
		}

		return removeMaterial;
	}

	// ******************************************************
	// * 原始数据getter
	// ******************************************************
	public double getTotal() {
		return mTotal;
	}

	public ArrayList<CategoryInfo> getCategories() {
		return mCategories;
	}

	public HashMap<String, MaterialInfo> getAllMaterialIndexByCode() {
		return mAllMaterialIndexByCode;
	}

	/**
	 * Returns null when nothing is selected in that category.
	 */
	public ArrayList<String> getSelectMaterialsByCategoryCode(
			String categoryCode) {
		return mSelectMaterialsByCategoryCode.get(categoryCode);
	}
	
	public ArrayList<String> getGiftSelectMaterialsByCategoryCode(
			String categoryCode) {
		return mGiftSelectMaterialsByCategoryCode.get(categoryCode);
	}

	public HashMap<String, ArrayList<MaterialInfo>> getMaterialIndexByCategoryCode() {
		return mMaterialIndexByCategoryCode;
	}

	public ArrayList<MaterialInfo> getMaterialsByCategoryCode(
			String categoryCode) {
		return mMaterialIndexByCategoryCode.get(categoryCode);
	}

	// ******************************************************
	// * 收藏
	// ******************************************************
	public ArrayList<String> getFavMaterials() {
		return mFavMaterials;
	}

	public boolean isFavMaterial(String materialCode) {
		return mFavMaterials.contains(materialCode);
	}

	/**
	 * A code that is already present is ignored without a write; otherwise the whole list is saved
	 * again as a JSON array.
	 */
	public void addFavMaterial(String favMaterialCode) {
		if (!mFavMaterials.contains(favMaterialCode)) {
			mFavMaterials.add(favMaterialCode);
			saveToPref();
		}
	}

	public void removeFavMaterial(String favMaterialCode) {
		// remove returns false when the code was absent, which skips the write.
		if (mFavMaterials.remove(favMaterialCode)) {
			saveToPref();
		}
	}

	private void saveToPref() {
		JSONArray favObjects = new JSONArray();
		for (String favMaterial : mFavMaterials) {
			favObjects.put(favMaterial);
		}
		// This array is what refreshIndex and the search adapter read back.
		mHelpPref.edit().collect().put(favObjects.toString()).apply();
	}

	// ******************************************************
	// * 已选择商品
	// ******************************************************
	public HashMap<String, DailyOrderDetailInfo> getOrderDetailMap() {
		return mOrderDetailMap;
	}

	public DailyOrderDetailInfo getOrderDetailByCode(String materialCode) {
		return mOrderDetailMap.get(materialCode);
	}
	
	public DailyOrderDetailInfo getGiftOrderDetailByCode(String materialCode) {
		return mGiftOrderDetailMap.get(materialCode);
	}
 
	/**
	 * A positive quantity creates the line when missing (at quantity 0), then adjusts the total by
	 * the difference. Example: price 4, quantity 2 to 5 gives -8 + 20 = +12. Zero or less removes
	 * the line.
	 */
	public void processNumChangeByMaterial(MaterialInfo material,
			double newApplyNum) {
		DailyOrderDetailInfo orderDetail = mOrderDetailMap.get(material
				.getMaterialCode());
		if (newApplyNum > 0) {
			if (orderDetail == null) {
				orderDetail = createNewOrderDetail(material);
			}

			mTotal = mTotal
					- Arith.mul(orderDetail.getApplyNum(),
							orderDetail.getPrice())
					+ Arith.mul(newApplyNum, orderDetail.getPrice());
			orderDetail.setApplyNum(newApplyNum);
		} else {
			if (orderDetail != null) {
				removeOrderDetail(orderDetail);
			}
		}
	}

	/**
	 * Ignored when the material has no line.
	 */
	public void processMemoChangeByMaterialCode(String materialCode,
			String memo) {
		DailyOrderDetailInfo orderDetail = mOrderDetailMap.get(materialCode);
		if (orderDetail != null) {
			orderDetail.setMemo(memo);
		}
	}

	/**
	 * Registers the line in both selection indexes but leaves mTotal unchanged, since the quantity
	 * starts at 0; the caller then sets the quantity.
	 */
	public DailyOrderDetailInfo createNewOrderDetail(MaterialInfo material) {
		DailyOrderDetailInfo newOrderDetail = new DailyOrderDetailInfo();

		newOrderDetail.setGuid(UUID.randomUUID().toString());
		newOrderDetail.setCreated(Formatter.dateTime.format(new Date()));
		newOrderDetail.setCreatedID(mAppPref.loginUserID().get());
		newOrderDetail.setModified(newOrderDetail.getCreated());
		newOrderDetail.setModifiedID(mAppPref.loginUserID().get());

		// 数量=0 更新 or 直接作值
		newOrderDetail.setApplyNum(0);
		// 0:手选 1:赠品
		newOrderDetail.setAutoFlg(0);
		newOrderDetail.setPrice(material.getSupplyPrice());
		newOrderDetail.setOrg_price(material.getSupplyPrice());

		newOrderDetail.setMaterialID(material.getId());
		newOrderDetail.setMaterialCode(material.getMaterialCode());
		newOrderDetail.setMaterialName(material.getMaterialName());
		newOrderDetail.setCategoryName(material.getCategoryName());
		newOrderDetail.setCategoryCode(material.getCategoryCode());
		newOrderDetail.setUnit(material.getUnit());

		mOrderDetailMap.put(newOrderDetail.getMaterialCode(), newOrderDetail);

		ArrayList<String> selectMaterials = mSelectMaterialsByCategoryCode
				.get(newOrderDetail.getCategoryCode());
		if (selectMaterials == null) {
			selectMaterials = new ArrayList<String>();
		}
		selectMaterials.add(material.getMaterialCode());
		mSelectMaterialsByCategoryCode.put(newOrderDetail.getCategoryCode(),
				selectMaterials);

		return newOrderDetail;
	}
	
	/**
	 * The only place gift state is reset.
	 */
	public void clearGifts() {
		mGiftOrderDetailMap.clear();
		mGiftSelectMaterialsByCategoryCode.clear();
		
		mGiftTotal = 0;
	}

	/**
	 * Adds to an existing gift line instead of replacing it. Example: calls of 1 and then 2 at
	 * price 3 give applyNum 3 and add 9 to mGiftTotal. A new line's name gets the gift suffix
	 * string, and org_price is not set.
	 */
	public DailyOrderDetailInfo addGiftOrderDetail(MaterialInfo material,
			double number) {
		DailyOrderDetailInfo newOrderDetail = mGiftOrderDetailMap.get(material
				.getMaterialCode());

		if (newOrderDetail == null) {
			newOrderDetail = new DailyOrderDetailInfo();

			newOrderDetail.setGuid(UUID.randomUUID().toString());
			newOrderDetail.setCreated(Formatter.dateTime.format(new Date()));
			newOrderDetail.setCreatedID(mAppPref.loginUserID().get());
			newOrderDetail.setModified(newOrderDetail.getCreated());
			newOrderDetail.setModifiedID(mAppPref.loginUserID().get());

			// 数量=0 更新 or 直接作值
			newOrderDetail.setApplyNum(0);
			// 0:手选 1:赠品
			newOrderDetail.setAutoFlg(1);
			newOrderDetail.setPrice(material.getSupplyPrice());

			newOrderDetail.setMaterialID(material.getId());
			newOrderDetail.setMaterialCode(material.getMaterialCode());
			newOrderDetail.setMaterialName(material.getMaterialName()+context.getString(R.string.new_order_gift_order_detail));
			newOrderDetail.setCategoryName(material.getCategoryName());
			newOrderDetail.setCategoryCode(material.getCategoryCode());
			newOrderDetail.setUnit(material.getUnit());

			mGiftOrderDetailMap.put(newOrderDetail.getMaterialCode(),
					newOrderDetail);

			ArrayList<String> selectMaterials = mGiftSelectMaterialsByCategoryCode
					.get(newOrderDetail.getCategoryCode());
			if (selectMaterials == null) {
				selectMaterials = new ArrayList<String>();
			}
			selectMaterials.add(material.getMaterialCode());
			mGiftSelectMaterialsByCategoryCode.put(newOrderDetail.getCategoryCode(),
					selectMaterials);
		}
		
		newOrderDetail.setApplyNum(newOrderDetail.getApplyNum() + number);
		
		mGiftTotal += Arith.mul(number, newOrderDetail.getPrice());

		return newOrderDetail;
	}

	/**
	 * Subtracts the line's amount before dropping it, so mTotal stays the sum of the remaining
	 * lines; null is ignored.
	 */
	public void removeOrderDetail(DailyOrderDetailInfo orderDetail) {
		if (orderDetail != null) {
			mTotal -= Arith.mul(orderDetail.getApplyNum(),
					orderDetail.getPrice());
			mOrderDetailMap.remove(orderDetail.getMaterialCode());

			ArrayList<String> selectMaterials = mSelectMaterialsByCategoryCode
					.get(orderDetail.getCategoryCode());
			if (selectMaterials != null) {
				selectMaterials.remove(orderDetail.getMaterialCode());
			}
		}
	}
}
