/*
 * Lists the materials whose codes are stored as a JSON array in the collect help preference,
 * looking up each code in the database and pairing it with any order detail for that code. setDate
 * must run before the list is shown, because it stores the item callbacks and the detail map that
 * getView reads. refreshDate reloads the materials but keeps both of these. Each row is a
 * NewOrderListItem that is configured once from preferences when it is built, then rebound on
 * every getView with the material, its detail and a checked flag.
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
public class CollectNewOrderAdapter extends BaseAdapter {

    @RootContext
    Context context;

    @Bean
    SQLiteHelper mSQLiteHelper;
    @Pref
    InterfacePref_ mInterfacePref;
    @Pref
    SettingPref_ mSettingPref;
    @Pref
    HelpPref_ mHelpPref;


    private ArrayList<MaterialInfo> mMaterials = new ArrayList<MaterialInfo >();
    private HashMap<String, DailyOrderDetailInfo> mOrderDetailMap;

    /**
     * Parallel to mMaterials: index i is the flag for material i, so both lists are appended
     * together, and every loaded entry gets true.
     */
    private ArrayList<Boolean> mChecked;

    private NewOrderListItem.Callbacks mItemCallbacks;

    public void setDate(NewOrderListItem.Callbacks itemCallbacks, HashMap<String, DailyOrderDetailInfo> orderDetailMap) {
        mMaterials.clear();
        // A new list rather than clear(), because mChecked starts out null before the first load.
        mChecked = new ArrayList<Boolean>();
        JSONArray collectCodes = null;
        try {
            // If the stored string is not a JSON array, the exception is printed below and the
            // list stays empty.
            collectCodes = new JSONArray(mHelpPref.collect().get());
            for (int i =0 ;i < collectCodes.length();i++){

                String code = collectCodes.optString(i);
                    // Codes whose lookup gives null are skipped, so rows count only found
                    // materials; for example, three stored codes with one unknown give two rows.
                    MaterialInfo tempMaterialInfo = mSQLiteHelper.getMaterialByMaterialCode(code);
                    if (tempMaterialInfo != null) {
                        mMaterials.add(tempMaterialInfo);
                        mChecked.add(true);
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored after loading because getView reads both. A null map is replaced by an empty one,
        // so later lookups yield a null detail instead of failing.
        this.mItemCallbacks = itemCallbacks;
        this.mOrderDetailMap = orderDetailMap;

        if (mMaterials == null) {
            mMaterials = new ArrayList<MaterialInfo>();
        }
        if (mOrderDetailMap == null) {
            mOrderDetailMap = new HashMap<String, DailyOrderDetailInfo>();
        }

    }


    /**
     * Reloads the collected materials with the same steps as setDate, keeps the callbacks and map
     * from the last setDate, and redraws the list.
     */
    public void refreshDate() {
        mMaterials.clear();
        mChecked = new ArrayList<Boolean>();
        JSONArray collectCodes = null;
        try {
            collectCodes = new JSONArray(mHelpPref.collect().get());
            for (int i =0 ;i < collectCodes.length();i++){

                String code = collectCodes.optString(i);
                MaterialInfo tempMaterialInfo = mSQLiteHelper.getMaterialByMaterialCode(code);
                if (tempMaterialInfo != null) {
                    mMaterials.add(tempMaterialInfo);
                    mChecked.add(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.notifyDataSetChanged();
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
        // Row ids are the material's database id, not its position.
        return mMaterials.get(position).get_id();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        NewOrderListItem newOrderListItem;
        MaterialInfo materialInfo = getItem(position);
        // Row text is the standard name with the production place on a second line. With no
        // standard name the text is empty even if a place exists; for example, "500g" and "Farm"
        // give "500g\nFarm".
        String standardName = "";
        if (TextUtils.isEmpty(materialInfo.getStandardName())) {
            standardName = "";
        } else {
            standardName = materialInfo.getStandardName();
            standardName += "\n";
            standardName += TextUtils.isEmpty(materialInfo.getProductionPlace()) ? "" : materialInfo.getProductionPlace();
        }
        // Preference-driven setup runs only for newly built rows; recycled rows keep the settings
        // they were built with.
        if (contentView == null) {
            newOrderListItem = NewOrderListItem_.build(context);
            contentView = newOrderListItem;
            newOrderListItem.setBaseURL("http://" + mInterfacePref.serverUrl().get() + "/upload/materials/" + mInterfacePref.enterpriseID().get() + "/" + mInterfacePref.accountID().get() + "/");
            newOrderListItem.setShowMaterialImage(mSettingPref.showMaterialImage().get());
            newOrderListItem.setShowPrice(mSettingPref.show_price_to_shop().get());
            newOrderListItem.setCallbacks(mItemCallbacks);
        } else {
            newOrderListItem = (NewOrderListItem) contentView;
        }
        newOrderListItem.setStandardName(standardName);
        newOrderListItem.setMaterialImage(materialInfo.getThumbnail());
        if (materialInfo != null) {
            // Details are keyed by material code; a material with no entry gets a null detail.
            DailyOrderDetailInfo dailyOrderDetailInfo = mOrderDetailMap.get(materialInfo.getMaterialCode());

            newOrderListItem.bind(materialInfo, dailyOrderDetailInfo, mChecked.get(position));

        }

        return contentView;
    }
}
