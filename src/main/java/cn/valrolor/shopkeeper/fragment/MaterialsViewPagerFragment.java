/*
 * Shows a two-pane ordering screen: tapping a category in the left list reloads the right list
 * with that category's materials, and edits on a material row come back through a callback object.
 * Quantity changes update the shared order index, repaint the category list and ask the host
 * OrderActivity to recount totals, while a soft keypad supplied by the host handles number entry.
 * Once a quantity is settled it is checked against the material's ordering multiple and minimum,
 * turning the field red with a toast on a mismatch. setSoftKeyBoard must be called before any row
 * callback that touches the keypad fires.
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

import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.MaterialDetailActivity_;
import cn.valrolor.shopkeeper.OrderActivity;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.adapter.MaterialCategoryAdapter;
import cn.valrolor.shopkeeper.adapter.NewOrderAdapter;
import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.util.ToastUtils;
import cn.valrolor.shopkeeper.view.NewOrderListItem;
import cn.valrolor.shopkeeper.view.SoftKeyboard;

import com.pridevel.component.BaseFragment;
import com.pridevel.util.Arith;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;

@EFragment(R.layout.fragment_materials_search)
public class MaterialsViewPagerFragment extends BaseFragment {
    @App
    MainApplication mApp;
    @ViewById(R.id.material_category_list)
    ListView mMaterialCategoryListView;
    @ViewById(R.id.material_list)
    ListView mMaterialListView;
    @Bean
    NewOrderIndex mOrderIndex;
    @Bean
    NewOrderAdapter mNewOrderAdapter;
    @Bean
    MaterialCategoryAdapter mMaterialCategoryAdapter;
    private SoftKeyboard mSoftKeyboard;
    /**
     * Index of the category now shown; stays -1 until categoryItemClick accepts a position, and
     * refreshDate relies on the range check there to do nothing while it is -1.
     */
    private int mSelectCategoryIndex = -1;
    private NewOrderListItem.Callbacks mItemCallbacks = new NewOrderListItem.Callbacks() {
        EditText currentNumView;
        @Override
        public boolean onItemClick(MaterialInfo material, double num, EditText numView) {
            // A row tap while the keypad is open is spent on closing it: returns true only in that
            // case, so the caller learns the tap was consumed, and false otherwise.
            if(mSoftKeyboard.getVisibility() == View.VISIBLE) {
                mSoftKeyboard.setVisibility(View.GONE);
                if(currentNumView != null) {
                    currentNumView.clearFocus();
                }
                // The keypad was just hidden, so this visibility test always passes here; only num
                // > 0 decides whether the entry is validated.
                if(num > 0 && mSoftKeyboard.getVisibility() != View.VISIBLE) {
                    showMultipleToast(material, num, numView);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onNumClick(MaterialInfo material, EditText numView) {
            mSoftKeyboard.bind(numView);
        }

        @Override
        public void afterNumChanged(MaterialInfo material, double num, EditText numView) {
            // Validation is skipped while the keypad is open so partial entries raise no toasts;
            // the tap that closes it runs the check in onItemClick instead.
            if(num > 0 && mSoftKeyboard.getVisibility() != View.VISIBLE) {
                showMultipleToast(material, num, numView);
            }
            // The index must hold the new quantity before the category adapter and the activity
            // totals are redrawn from it.
            mOrderIndex.processNumChangeByMaterial(material, num);
            // The host activity is cast to OrderActivity for the totals refresh, so any other host
            // would throw ClassCastException.
            mMaterialCategoryAdapter.notifyDataSetChanged();
            ((OrderActivity) getActivity()).refreshOrderedCountAndTotal();
        }

        @Override
        public void onFavClicked(MaterialInfo material, CheckBox favView) {
            // Reloads the rows of the category currently shown so the changed favourite shows up;
            // the clicked material itself is not used.
            mNewOrderAdapter.refreshDate(mMaterialCategoryAdapter.getItem(mSelectCategoryIndex).getCode());
        }

        @Override
        public void onClickMaterial(MaterialInfo material, DailyOrderDetailInfo detail, boolean checked) {
            try {
                // Passes material and detail as JSON strings, an empty string when there is no
                // detail, and starts the detail screen under EditOrderFragment's MATERIAL_DETAIL
                // request code; if serialization throws, the trace is printed and nothing opens.
                MaterialDetailActivity_.intent(getActivity())
                        .materialJson(material.asJSON(false).toString())
                        .dailyOrderDetailJson(detail == null ? "" : detail.asJSON(false).toString())
                        .checked(checked)
                        .startForResult(EditOrderFragment.MATERIAL_DETAIL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The same keypad instance is rebound to whichever quantity field onNumClick reports.
     */
    public void setSoftKeyBoard(SoftKeyboard softKeyboard) {
        mSoftKeyboard = softKeyboard;
    }


    @AfterViews
    protected void afterViews() {
        // Each list gets a blank 250-pixel footer, leaving room to scroll the last row up from the
        // bottom edge; footers are added before setAdapter, which older ListView versions require.
        TextView footerView = new TextView(getActivity());
        footerView.setHeight(250);
        mMaterialCategoryListView.addFooterView(footerView);
        mMaterialCategoryListView.setAdapter(mMaterialCategoryAdapter);
        mNewOrderAdapter.setItemCallbacks(mItemCallbacks);
        TextView footerView2 = new TextView(getActivity());
        footerView2.setHeight(250);
        mMaterialListView.addFooterView(footerView2);
        mMaterialListView.setAdapter(mNewOrderAdapter);
        // Opens on the first category; with no categories the range check returns and both lists
        // stay empty.
        categoryItemClick(0);
    }

    /**
     * Re-runs the selection for the current category, reloading its materials after outside data
     * changes.
     */
    public void refreshDate() {
        // 刷新数据
        categoryItemClick(mSelectCategoryIndex);
    }

    @ItemClick(R.id.material_category_list)
    protected void categoryItemClick(int position) {
        if(position < 0 || position >= mOrderIndex.getCategories().size()) {
            return;
        }
        // Remembers the index first, then highlights it, scrolls the materials to the top and
        // loads that category's materials by its code.
        mSelectCategoryIndex = position;
        // 改变category的值
        mMaterialCategoryAdapter.setSelection(position);
        // 滚动到新分类的第一行
        mMaterialListView.setSelection(0);
        // 改变material list的值
        mNewOrderAdapter.refreshDate(mMaterialCategoryAdapter.getItem(position).getCode());
    }

    /**
     * Colours numView red and shows a centred toast on a rule mismatch, black otherwise; a null
     * material is ignored.
     */
    public void showMultipleToast(MaterialInfo material, double num, EditText numView) {
        if(material != null) {
            String message = "";

            double multiple = material.getMultiple();
            double minNum = material.getMinNum();

            if(multiple > 0) {
                // Both values are scaled to hundredths and rounded before the remainder, avoiding
                // floating-point error: num 2.5 with multiple 0.5 gives 250 % 50 = 0 and no
                // message, while num 2.3 gives 230 % 50 = 30, which sets the multiple warning.
                if(Arith.round(num * 100) % Arith.round(multiple * 100) >= 0.000001) {
                    message = getSupportString(R.string.daily_order_order_rule_mutiple_dismatch, material.getMaterialName(), multiple);
                }
            }
            // Checked second, so a quantity below the minimum replaces any multiple warning:
            // minNum 3 with num 2.3 shows only the minimum message.
            if(minNum > 0 && num < minNum) {
                message = getSupportString(R.string.daily_order_order_rule_min_num_dismatch, material.getMaterialName(), minNum);
            }

            if(!TextUtils.isEmpty(message)) {
                numView.setTextColor(Color.RED);
                ToastUtils.showToast(getContext(), message, Gravity.CENTER);
            } else {
                numView.setTextColor(Color.BLACK);
            }
        }
    }
}
