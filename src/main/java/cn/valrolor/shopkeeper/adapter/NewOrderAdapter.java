/*
 * Shows the materials of one category from the shared NewOrderIndex as NewOrderListItem rows, each
 * bound with the material, its current order detail and whether it is a favourite.
 * setItemCallbacks should be called before rows are built, because the callbacks are handed only
 * to newly created rows. refreshDate(categoryCode) swaps in that category's list and redraws.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.view.NewOrderListItem;
import cn.valrolor.shopkeeper.view.NewOrderListItem_;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class NewOrderAdapter extends BaseAdapter {

    @RootContext
    Context context;

    @Bean
    NewOrderIndex mOrderIndex;

    @Pref
    InterfacePref_ mInterfacePref;
    @Pref
    SettingPref_ mSettingPref;
    @Pref
    HelpPref_ mHelpPref;


    /**
     * Empty until the first refreshDate, so the list shows no rows before then.
     */
    private ArrayList<MaterialInfo> mMaterials = new ArrayList<MaterialInfo >();


    private NewOrderListItem.Callbacks mItemCallbacks;

    public void setItemCallbacks(NewOrderListItem.Callbacks callbacks) {
        this.mItemCallbacks = callbacks;
    }



    public void refreshDate(String categoryCode) {
        // Uses the list object returned by the index directly. A null result is treated as an
        // empty category.
        this.mMaterials = mOrderIndex.getMaterialsByCategoryCode(categoryCode);
        if (mMaterials == null) {
            mMaterials = new ArrayList<MaterialInfo>();
        }

        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mMaterials.size();
    }

    @Override
    public MaterialInfo getItem(int index) {
        return mMaterials.get(index);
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
        // Same text rule as the collect list: standard name, newline, production place, or empty
        // when there is no standard name.
        String standardName = "";
        if (TextUtils.isEmpty(materialInfo.getStandardName())) {
            standardName = "";
        } else {
            standardName = materialInfo.getStandardName();
            standardName += "\n";
            standardName += TextUtils.isEmpty(materialInfo.getProductionPlace()) ? "" : materialInfo.getProductionPlace();
        }
        // Preference-driven setup and callbacks are applied only when a row is built; recycled
        // rows keep theirs.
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
        // The detail and favourite state are looked up in the index on every bind, so changes
        // there show on the next redraw.
        DailyOrderDetailInfo orderDetail = mOrderIndex.getOrderDetailByCode(materialInfo.getMaterialCode());
        boolean isFavMaterial = mOrderIndex.isFavMaterial(materialInfo.getMaterialCode());
        newOrderListItem.bind(materialInfo, orderDetail, isFavMaterial);
        return contentView;
    }
}
