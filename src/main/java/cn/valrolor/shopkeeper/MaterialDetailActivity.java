/*
 * Shows one material's details from JSON extras and lets the user set its order quantity and memo,
 * pushing each change into the shared NewOrderIndex. The quantity field takes input only from the
 * in-app SoftKeyboard and the plus and minus buttons; the system keyboard is switched off. After
 * every quantity change, the memo field is enabled only if the index holds an order detail for
 * this material's code. The background of the quantity field marks whether a nonzero amount is
 * set, and the favourite checkbox adds or removes the material code in the index.
 */
package cn.valrolor.shopkeeper;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.ToastUtils;
import cn.valrolor.shopkeeper.view.SoftKeyboard;

import com.pridevel.util.Arith;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.Touch;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_material_detail)
public class MaterialDetailActivity extends ViewImageActivity {
    @ViewById(R.id.material_detail_checkbox)
    CheckBox checkBox;

    @ViewById(R.id.material_detail_image)
    ImageView mMaterialImg;
    @ViewById(R.id.material_detail_name)
    TextView mNameView;
    @ViewById(R.id.material_detail_standard_name)
    TextView mStandardName;
    @ViewById(R.id.material_detail_production_place)
    TextView mProductionPlace;
    @ViewById(R.id.material_detail_comment)
    WebView mComment;
    @ViewById(R.id.material_detail_unit_comment)
    TextView mUnitComment;

    @ViewById(R.id.material_detail_edit_text_num)
    EditText mNumView;

    @ViewById(R.id.material_detail_unit)
    TextView mUnitView;

    @ViewById(R.id.material_detail_edit_text_memo)
    EditText mMemoView;

    @Bean
    NewOrderIndex mOrderIndex;

    /**
     * Required: afterViews parses it, and if it is missing or invalid the screen stays unfilled.
     */
    @Extra
    String materialJson;
    /**
     * Optional existing order line; when present, its quantity, memo and price are shown instead
     * of the material defaults.
     */
    @Extra
    String dailyOrderDetailJson;
    /**
     * Initial state of the favourite checkbox.
     */
    @Extra
    boolean checked;

    private MaterialInfo mMaterial;
    private DailyOrderDetailInfo mDailyOrderDetailInfo;

    @Pref
    SettingPref_ mSettingPref;
    @Pref
    InterfacePref_ mInterfacePref;

    @App
    MainApplication mApp;

    @ViewById(R.id.softkeyboard)
    SoftKeyboard mSoftKeyboard;

    @Override
    @AfterViews
    protected void afterViews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams param = mMaterialImg.getLayoutParams();
        // Makes the image two thirds of the screen width; integer division means a 1000 px width
        // gives 1000/3*2 = 666.
        param.height = dm.widthPixels / 3 * 2;
        mMaterialImg.setLayoutParams(param);

        //禁用软键盘
        mNumView.setInputType(InputType.TYPE_NULL);
        mNumView.setLongClickable(false);

        try {
            // On a parse error mMaterial stays null and the whole fill-in block below is skipped.
            mMaterial = new MaterialInfo().parseJSON(new JSONObject(materialJson));
            if (!TextUtils.isEmpty(dailyOrderDetailJson)) {
                mDailyOrderDetailInfo = new DailyOrderDetailInfo().parseJSON(new JSONObject(dailyOrderDetailJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mMaterial != null) {

            mNameView.setText(mMaterial.getMaterialName());
            // The server address is the base URL, so relative links in the HTML comment resolve
            // against it; the inline style caps images at 320 px.
            mComment.loadDataWithBaseURL("http://" + mInterfacePref.serverUrl().get(), "<head><style>img{max-width:320px !important;}</style></head><body width=320px style=\"word-wrap:break-word;\">" + mMaterial.getComment() + "</body>", "text/html", "utf-8", null);
            // Missing fields are replaced by "" so the formatted strings never show the text null.
            mStandardName.setText(getString(R.string.new_order_material_detail_standard_name, TextUtils.isEmpty(mMaterial.getStandardName()) ? "" : mMaterial.getStandardName()));
            mProductionPlace.setText(getString(R.string.new_order_material_detail_production_place, TextUtils.isEmpty(mMaterial.getProductionPlace()) ? "" : mMaterial.getProductionPlace()));
            mUnitComment.setText(getString(R.string.new_order_material_detail_unit_comment, TextUtils.isEmpty(mMaterial.getUnitComment()) ? "" : mMaterial.getUnitComment()));

            if (!TextUtils.isEmpty(mMaterial.getMaterialImg())) {
                // Image path is server/upload/materials/enterprise/account/ followed by the file
                // name.
                String mUrl = "http://" +
                        mInterfacePref.serverUrl().get()
                        + "/upload/materials/" +
                        mInterfacePref.enterpriseID().get() + "/" +
                        mInterfacePref.accountID().get() + "/";

                // Persists the app cache's data before the full-size image is fetched through
                // getFullImageCache.
                mApp.getImageCache().saveDataToDb(this, getPackageName());
                getFullImageCache().get(mUrl + mMaterial.getMaterialImg(),
                        mMaterialImg);
            }

            if (mDailyOrderDetailInfo != null) {
                // A nonzero saved amount gets the highlighted background used for selected items.
                if (mDailyOrderDetailInfo.getApplyNum() != 0) {
                    mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
                } else {
                    mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
                }
                // Shows the saved amount with the two-decimal formatter.
                mNumView.setText(Formatter.decimalDotTwo.format(mDailyOrderDetailInfo.getApplyNum()));
                mMemoView.setText(TextUtils.isEmpty(mDailyOrderDetailInfo.getMemo()) ? "" : mDailyOrderDetailInfo.getMemo());
                // Puts the cursor at the end of the existing memo.
                mMemoView.setSelection(mMemoView.getText().length());
                mMemoView.setEnabled(true);
                // The price is shown only when the show_price_to_shop setting is on; here it is
                // the saved line's price, and in the else branch below it is the material's supply
                // price.
                if (mSettingPref.show_price_to_shop().get()) {
                    mUnitView.setText(getString(R.string.new_order_material_price_and_unit,
                            mDailyOrderDetailInfo.getPrice(), mDailyOrderDetailInfo.getUnit()));
                } else {
                    mUnitView.setText(getString(R.string.new_order_material_item_unit, mDailyOrderDetailInfo.getUnit()));
                }
            } else {
                mNumView.setText("");
                mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
                mMemoView.setText("");
                // With no order line yet, the memo is disabled until a quantity creates one.
                mMemoView.setEnabled(false);
                if (mSettingPref.show_price_to_shop().get()) {
                    mUnitView.setText(getString(R.string.new_order_material_price_and_unit,
                            mMaterial.getSupplyPrice(), mMaterial.getUnit()));
                } else {
                    mUnitView.setText(getString(R.string.new_order_material_item_unit, mMaterial.getUnit()));
                }
            }

            checkBox.setChecked(checked);
        }

        if (mSettingPref.order_detail_memo().get()) {
            //禁用回车
            mMemoView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Consumes the Enter key so the memo stays a single line.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // Memo entry is hidden entirely when the order_detail_memo setting is off.
            mMemoView.setVisibility(View.GONE);
        }
    }

    @Touch(R.id.material_detail_edit_text_num)
    protected boolean onNumTouch(MotionEvent event, View v) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Binds the in-app keyboard when the finger lifts; returning false lets the
                // EditText still take focus and place its cursor.
                mSoftKeyboard.bind(mNumView);
                break;
            default:
                break;
        }
        return false;
    }

    @Click(R.id.material_detail_checkbox)
    protected void checkBox() {
        if (checkBox.isChecked()) {
            mOrderIndex.addFavMaterial(mMaterial.getMaterialCode());
        } else {
            mOrderIndex.removeFavMaterial(mMaterial.getMaterialCode());
        }
    }

    @FocusChange(R.id.material_detail_edit_text_num)
    protected void focusChangeOnNumView(View v, boolean hasFocus) {
        if (hasFocus) {
            // Selecting everything lets the next key press replace the old amount.
            mNumView.selectAll();
            try {
                // A value of zero, or text that does not parse such as an empty field, gets the
                // highlight on focus and loses it on blur; a nonzero amount keeps its background
                // either way.
                if (Arith.equals(0, Double.parseDouble(mNumView.getText().toString()))) {
                    mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
                }
            } catch (NumberFormatException e) {
                mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
            }
        } else {
            try {
                if (Arith.equals(0, Double.parseDouble(mNumView.getText().toString()))) {
                    mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
                }
            } catch (NumberFormatException e) {
                mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
            }
        }
    }

    @AfterTextChange(R.id.material_detail_edit_text_num)
    protected void afterNumChanged(TextView tv, Editable text) {
        String num = tv.getText().toString();
        // An empty field or a lone "." counts as 0, so clearing the field does not throw here.
        if(TextUtils.isEmpty(num) || ".".equals(num)) {
            num = "0";
        }
        double newNumber = Double.valueOf(num);
        // The rule check and its toast run only for positive amounts and only once the in-app
        // keyboard is hidden.
        if(newNumber > 0 && mSoftKeyboard.getVisibility() != View.VISIBLE) {
            showMultipleToast(mMaterial,newNumber,(EditText) tv);
        }
        try {

            // Unparsable text is sent to the index as 0.
            mOrderIndex.processNumChangeByMaterial(mMaterial, Double.parseDouble(mNumView.getText().toString()));
        } catch (NumberFormatException e) {
            mOrderIndex.processNumChangeByMaterial(mMaterial, 0);
        }
        // The memo is usable only when the index holds a detail for this code after the change.
        DailyOrderDetailInfo detail = mOrderIndex.getOrderDetailByCode(mMaterial.getMaterialCode());
        if (detail != null) {
            mMemoView.setEnabled(true);
        } else {
            mMemoView.setEnabled(false);
        }
    }

    @AfterTextChange(R.id.material_detail_edit_text_memo)
    protected void afterMemoChanged(TextView tv, Editable text) {
        // Each edit is stored at once under the material code.
        mOrderIndex.processMemoChangeByMaterialCode(mMaterial.getMaterialCode(), text.toString());
    }

    public void showMultipleToast(MaterialInfo material,double newNumber,EditText edittext){
        if(material != null){
            String result = "";

            double multiple = material.getMultiple();
            double minNum = material.getMinNum();
            //多倍数判断
            if(multiple > 0 && (Arith.round( 100 * newNumber) % Arith.round(100 * multiple)) >= 1e-06){
                result = getString(R.string.daily_order_order_rule_mutiple_dismatch,material.getMaterialName(),multiple);
            }
            //最小量判断
            if(minNum > 0 && newNumber < minNum) {
                result = getString(R.string.daily_order_order_rule_min_num_dismatch,material.getMaterialName(),minNum);
            }
            //提示
            if(!TextUtils.isEmpty(result)) {
                // A broken rule turns the text red and shows a centred toast; a valid amount
                // resets the text to black.
                edittext.setTextColor(Color.RED);
                ToastUtils.showToast(this,result,Gravity.CENTER);
                }else {
                edittext.setTextColor(Color.BLACK);
            }
        }
    }

    @Click(R.id.material_detail_btn_mini)
    protected void add() {
        try {
            // An empty or zero field becomes 1 and is highlighted; otherwise the amount goes up by
            // one, e.g. 2.5 becomes 3.5.
            if (TextUtils.isEmpty(mNumView.getText().toString()) || Double.parseDouble(mNumView.getText().toString()) == 0) {
                // setText also fires afterNumChanged, which runs the rule check and updates the
                // index from the new text as well.
                mNumView.setText(String.valueOf(1));
                mOrderIndex.processNumChangeByMaterial(mMaterial, 1);
                mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
            } else {
                double num = Double.parseDouble(mNumView.getText().toString());
                mNumView.setText(String.valueOf(num + 1));
                mOrderIndex.processNumChangeByMaterial(mMaterial, num + 1);
            }
        } catch (NumberFormatException e) {
            // Unparsable text resets the index entry to 0 and clears the highlight.
            mOrderIndex.processNumChangeByMaterial(mMaterial, 0);
            mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
        }
        // Reloads the memo from the index, since the change above may have created or removed the
        // order line.
        DailyOrderDetailInfo detail = mOrderIndex.getOrderDetailByCode(mMaterial.getMaterialCode());
        if (detail != null) {
            if (!TextUtils.isEmpty(detail.getMemo())) {
                mMemoView.setText(detail.getMemo());
            } else {
                mMemoView.setText("");
            }
            mMemoView.setEnabled(true);
        } else {
            mMemoView.setEnabled(false);
        }
    }

    @Click(R.id.material_detail_btn_sub)
    protected void less() {
        // An empty or zero field is left unchanged; only its background is reset.
        if (TextUtils.isEmpty(mNumView.getText().toString()) || Double.parseDouble(mNumView.getText().toString()) == 0) {
            mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle);
        } else {
            double num = Double.parseDouble(mNumView.getText().toString());
            // Never below zero, e.g. 0.5 becomes 0.
            double lessNum = Math.max(num - 1, 0);
            mNumView.setText(String.valueOf(lessNum));
            mOrderIndex.processNumChangeByMaterial(mMaterial, lessNum);
            // The highlight stays on even when the amount drops to 0.
            mNumView.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
        }
        // Refreshes the memo from the index in the same way as after an increase.
        DailyOrderDetailInfo detail = mOrderIndex.getOrderDetailByCode(mMaterial.getMaterialCode());
        if (detail != null) {
            if (!TextUtils.isEmpty(detail.getMemo())) {
                mMemoView.setText(detail.getMemo());
            } else {
                mMemoView.setText("");
            }
            mMemoView.setEnabled(true);
        } else {
            mMemoView.setEnabled(false);
        }
    }
}
