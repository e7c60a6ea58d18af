/*
 * Lists the material categories held by the shared NewOrderIndex, marking the selected one and
 * showing how many materials are selected in each. It keeps no category data of its own. Count,
 * items and ids are read from the index on every call, so changes there appear after
 * notifyDataSetChanged.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.bean.CategoryInfo;
import cn.valrolor.shopkeeper.view.MaterialsCategoryListItem;
import cn.valrolor.shopkeeper.view.MaterialsCategoryListItem_;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class MaterialCategoryAdapter extends BaseAdapter {

    @RootContext
    Context context;
    @Bean
    NewOrderIndex mOrderIndex;

    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int mSelection = -1;

    public void setSelection(int selection) {
        this.mSelection = selection;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mOrderIndex.getCategories().size();
    }

    @Override
    public CategoryInfo getItem(int index) {
        return mOrderIndex.getCategories().get(index);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).get_id();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        MaterialsCategoryListItem materialsCategoryListItem;
        if (contentView == null) {
            materialsCategoryListItem = MaterialsCategoryListItem_.build(context);
            contentView = materialsCategoryListItem;
        } else {
            materialsCategoryListItem = (MaterialsCategoryListItem) contentView;
        }
        // A null selection list for a category is shown as a count of 0.
        ArrayList<String> selectMaterials = mOrderIndex.getSelectMaterialsByCategoryCode(getItem(position).getCode());
        materialsCategoryListItem.bind(position == mSelection, getItem(position), selectMaterials != null ? selectMaterials.size() : 0);
        return contentView;
    }
}
