/*
 * Shows one material line of an examine order: the name, the unit, a memo, an optional category
 * header, and the quantity. The quantity is either read-only text or an editable number field. The
 * field never opens the soft keyboard; a tap on it goes to Callbacks.onNumClick so the host can
 * supply input. Every text change is parsed and passed to OnNumChangeListener together with the
 * bound detail. Both listeners default to shared no-op objects, so events before set calls are
 * dropped instead of causing null errors.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.MetaDataUtils;

import com.pridevel.util.Arith;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.examine_child)
public class ExamineChildItem extends LinearLayout {

    @ViewById(R.id.group_title)
    TextView mCategoryNameView;
    @ViewById(R.id.group_title_amount)
    TextView mCtegoryNum;
    @ViewById(R.id.textview_name)
    TextView mNameView;
    @ViewById(R.id.edittext_num)
    EditText mNumView;
    @ViewById(R.id.textview_unit)
    TextView mUnitView;
    @ViewById(R.id.item_memo)
    TextView mMemoView;
    @ViewById(R.id.textview_num_query_order)
    TextView mQueryOrderNumView;
    @Bean
    SQLiteHelper mSQLiteHelper;
    @ViewById(R.id.group_title_layout)
    RelativeLayout mTitleLayout;

    /**
     * Never null: setCallbacks replaces a null argument with the shared no-op object.
     */
    private Callbacks mCallbacks = dummyCallbacks;
    private OnNumChangeListener mOnNumChangeListener = dummyOnNumChangeListener;
    /**
     * The detail from the last bind; number changes are reported against it, so any change before
     * the first bind carries null.
     */
    private ExamineOrderDetailInfo mExamineOrderDetail = null;

    private static final Callbacks dummyCallbacks = new Callbacks() {

        @Override
        public void onItemClick(ExamineChildItem itemView) {
        }

        @Override
        public void onNumClick(EditText numView) {
        }
    };

    private static final OnNumChangeListener dummyOnNumChangeListener = new OnNumChangeListener() {

        @Override
        public void afterNumChanged(ExamineOrderDetailInfo examineOrderDetail, double num) {
        }

    };

    public interface Callbacks {
        void onItemClick(ExamineChildItem itemView);

        void onNumClick(EditText numView);
    }

    public interface OnNumChangeListener {
        void afterNumChanged(ExamineOrderDetailInfo examineOrderDetail, double num);
    }

    public ExamineChildItem(Context context) {
        super(context);
    }

    public ExamineChildItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isExamined true shows the quantity read-only; false shows the editable field. categoryNum is
     * only shown when showCategoryName is true, and a null value shows as the text "null".
     */
    public ExamineChildItem bind(boolean isExamined, ExamineOrderDetailInfo examineOrderDetail, boolean showCategoryName, Double categoryNum) {
        mExamineOrderDetail = examineOrderDetail;

        if (!isExamined) {
            mQueryOrderNumView.setVisibility(View.GONE);
            mNumView.setVisibility(View.VISIBLE);
            // Compares exactly with 0.0: any non-zero quantity gets the selected background, and
            // zero gets the plain one.
            if (mExamineOrderDetail.getExamineNum() != 0.0) {
                mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
            } else {
                mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
            }
            // This setText also fires afterNumChanged through the text watcher, so the listener
            // gets the bound quantity each time an editable row is bound.
            mNumView.setText(Formatter.decimalDotOne.format(mExamineOrderDetail.getExamineNum()));
            // Editing is allowed unless the app metadata "can_change_examine_num" is false; if
            // that entry is missing, the default is true.
            mNumView.setEnabled(MetaDataUtils.getAppMetaDataBoolean(getContext(), "can_change_examine_num", true));
        } else {
            mQueryOrderNumView.setText(Formatter.decimalDotOne.format(mExamineOrderDetail.getExamineNum()));
            mQueryOrderNumView.setVisibility(View.VISIBLE);
            mNumView.setVisibility(View.GONE);
        }

        if (showCategoryName) {
            mCategoryNameView.setText(mExamineOrderDetail.getCategoryName());
            mCtegoryNum.setText(String.valueOf(categoryNum));
            mTitleLayout.setVisibility(VISIBLE);
        } else {
            mTitleLayout.setVisibility(GONE);
        }
        mNameView.setText(examineOrderDetail.getMaterialName());

        // Looks up the material in the database on every bind, on the calling thread.
        MaterialInfo material = mSQLiteHelper.getMaterialByMaterialCode(examineOrderDetail.getMaterialCode());

        // A missing material, a null unit, and the unit strings "null" and "0" all show an empty
        // unit.
        if (material != null && material.getUnit() != null && !"null".equals(material.getUnit()) && !"0".equals(material.getUnit())) {
            mUnitView.setText(material.getUnit());
        } else {
            mUnitView.setText("");
        }

        if (!TextUtils.isEmpty(examineOrderDetail.getMemo())) {
            mMemoView.setText(examineOrderDetail.getMemo());
            mMemoView.setVisibility(View.VISIBLE);
        } else {
            mMemoView.setVisibility(View.GONE);
        }

        return this;
    }

    @AfterViews
    protected void afterViews() {
        // TYPE_NULL keeps the soft keyboard from opening. Turning off long-click blocks the text
        // selection menu, so the value changes only through the host's onNumClick handling or
        // setText.
        mNumView.setInputType(InputType.TYPE_NULL);
        mNumView.setLongClickable(false);

        // A click on the row that no child consumes is passed to onItemClick with this row.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallbacks.onItemClick(ExamineChildItem.this);
            }
        });
    }

    public void setCallbacks(Callbacks callbacks) {
        if (callbacks != null) {
            mCallbacks = callbacks;
        } else {
            mCallbacks = dummyCallbacks;
        }
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        if (onNumChangeListener != null) {
            mOnNumChangeListener = onNumChangeListener;
        } else {
            mOnNumChangeListener = dummyOnNumChangeListener;
        }
    }

    /**
     * Reports only the finger-up of a touch. Returning false lets the EditText still handle the
     * touch itself, for example taking focus.
     */
    @Touch(R.id.edittext_num)
    protected boolean onNumTouch(MotionEvent event, View v) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mCallbacks.onNumClick(mNumView);
                break;
        }
        return false;
    }

    /**
     * When the field gains focus, selects its whole text so new input replaces it. Text that is
     * not a number throws while parsing, and then nothing is selected.
     */
    @FocusChange(R.id.edittext_num)
    protected void focusChangeOnNumView(View v, boolean hasFocus) {
        if (hasFocus) {
            try {
                if (Arith.equals(0.0, Double.parseDouble(mNumView.getText().toString()))) {
                }
                mNumView.selectAll();
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Text that does not parse is reported as 0.0, for example an empty field after deletion or a
     * lone ".". Clearing the field therefore counts as zero.
     */
    @AfterTextChange(R.id.edittext_num)
    protected void afterNumChanged(TextView tv, Editable text) {
        try {
            double num = Double.parseDouble(mNumView.getText().toString());
            mOnNumChangeListener.afterNumChanged(mExamineOrderDetail, num);
        } catch (NumberFormatException e) {
            mOnNumChangeListener.afterNumChanged(mExamineOrderDetail, 0.0);
        }
    }
}
