/*
 * One row of a category list, showing the category name, a capped count badge and a selection
 * marker, all filled in by bind.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.bean.CategoryInfo;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_materials_category)
public class MaterialsCategoryListItem extends LinearLayout {
    public MaterialsCategoryListItem(Context context) {
        super(context);
    }

    public MaterialsCategoryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @ViewById(R.id.category_name)
    TextView mCategoryName;

    @ViewById(R.id.category_num)
    TextView mCategoryNum;

    @ViewById(R.id.intent_view)
    View mIntentView;

    /**
     * Selection sets the name's selected state, its color (theme color or black) and the marker's
     * visibility. Counts above 99 read "99+", so 150 shows "99+" and 7 shows "7", while a count of
     * zero or less hides the badge. Call this only after the layout is inflated, since the views
     * are null before that.
     */
    public void bind(boolean selected, CategoryInfo item, int count) {
        mCategoryName.setText(item.getName());
        mCategoryName.setSelected(selected);
        mCategoryName.setTextColor(selected ? getResources().getColor(R.color.theme_color):Color.BLACK);

        mCategoryNum.setText(count>99?"99+":String.valueOf(count));
        mCategoryNum.setVisibility(count>0?VISIBLE:GONE);

        mIntentView.setVisibility(selected ? VISIBLE : GONE);
    }
}
