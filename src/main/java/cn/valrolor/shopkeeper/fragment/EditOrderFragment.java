/*
 * Drives the screen for creating or changing a shop order. It pages between two prebuilt child
 * fragments, a materials page and a collect page, moving a cursor image under the selected tab,
 * and offers a search overlay whose rows report quantity changes back here. Every quantity change
 * goes into the shared NewOrderIndex, which refreshOrderedCountAndTotal reads to show the line
 * count and total. On start it fetches campaigns from the server in the background, stores them in
 * SQLite and shows their names. On submit it checks each ordered line against its material's
 * multiple and minimum, then the stored order rules of types 1, 2 and 5, where type 5 adds gift
 * lines, before handing the order to OrderActivity.previewOrder.
 */
package cn.valrolor.shopkeeper.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.CampaignActivity_;
import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.MaterialDetailActivity_;
import cn.valrolor.shopkeeper.OrderActivity;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.adapter.SearchNewOrderAdapter;
import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.CampaignInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.database.bean.MaterialInfo;
import cn.valrolor.shopkeeper.database.bean.OrderRuleInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.ToastUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.MySearchView;
import cn.valrolor.shopkeeper.view.NewOrderListItem;
import cn.valrolor.shopkeeper.view.SoftKeyboard;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseFragment;
import com.pridevel.util.Arith;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑订单
 */
@EFragment(R.layout.fragment_order)
public class EditOrderFragment extends BaseFragment {
    /**
     * Request code passed to startForResult when the material detail screen is opened from a
     * search row.
     */
    public static final int MATERIAL_DETAIL = 1;
    /**
     * Static, so it is shared by every instance of this fragment; getCampaigns clears it and
     * syncCampaigns replaces it with the list read from SQLite, both on background threads.
     */
    public static ArrayList<CampaignInfo> camlist = new ArrayList<>();

    /**
     * When true, a successful campaign download is followed by a call to the hosting
     * OrderActivity's syncMaterials.
     */
    @FragmentArg
    boolean isMustSync;

    @ViewById(R.id.cursor)
    ImageView mImageView;

    /**
     * Pixel width of the tab cursor bitmap, set in InitImageView.
     */
    private int bmpW;
    /**
     * Number of pager pages; it also divides the screen width into equal tabs in InitImageView.
     */
    private int PAGE_SIZE = 2;
    /**
     * Left margin that centres the cursor inside one tab; computed in InitImageView and read once
     * when MyOnPageChangeListener is built.
     */
    private int offset = 0;
    /**
     * Index of the page now shown; onPageSelected updates it, and refreshes and hideSearchView use
     * it to pick which child fragment to reload.
     */
    private int currentPage = 0;

    @ViewById(R.id.materials_search_text)
    TextView mMaterialsSearchTextView;

    @ViewById(R.id.pending_submission_text)
    TextView mPendingSubmissionTextView;

    private int selectedColor;
    private int unSelectedColor;

    @ViewById(R.id.viewpager)
    ViewPager mViewPager;

    @ViewById(R.id.num_view)
    TextView mNumTextView;

    @ViewById(R.id.amount_view)
    TextView mAmountTextView;

    @ViewById(R.id.amount_view_layout)
    View mAmountLayoutView;

    @ViewById(R.id.tv_campaigns)
    TextView tv_campaigns;

    @ViewById(R.id.rl_campaigns)
    RelativeLayout rl_campaigns;

    @ViewById(R.id.search)
    MySearchView mMySearchView;

    @Bean
    SearchNewOrderAdapter mSearchNewOrderAdapter;

    private OrderFragmentStatePagerAdapter pagerAdapter;

    @ViewById(R.id.search_list)
    ListView mSearchListView;

    /**
     * Empty means a new order is being created; any other value makes afterViews treat the order
     * as a change to an existing one.
     */
    @FragmentArg
    String extraOrderCode = "";

    private MaterialsViewPagerFragment mMaterialsViewPagerFragment = null;
    private CollectViewPageFragment mCollectViewPageFragment = null;

    @ViewById(R.id.softkeyboard)
    SoftKeyboard mSoftKeyboard;

    @ViewById(R.id.topbar)
    Topbar mTopbar;

    @ViewById(R.id.search_layout)
    LinearLayout mSearchLayout;

    @ViewById(R.id.order_layout)
    RelativeLayout mOrderLayout;

    @App
    MainApplication mApp;

    @Pref
    AppPref_ mAppPref;

    @Pref
    SettingPref_ mSettingPref;

    /**
     * Set in afterViews from extraOrderCode and passed to previewOrder so the host knows whether
     * the order is new or changed.
     */
    private boolean isFixOrder = false;

    @Bean
    NewOrderIndex mOrderIndex;

    @Bean
    WebClientHelper mWebClientHelper;

    @Bean
    SQLiteHelper mSQLiteHelper;

    /**
     * Handlers for rows in the search result list; quantity edits made here go straight into
     * mOrderIndex, just as edits on the pager pages do.
     */
    private NewOrderListItem.Callbacks mSearchItemCallbacks = new NewOrderListItem.Callbacks() {

        @Override
        public boolean onItemClick(MaterialInfo material, double newNumber, EditText edittext) {
            // A tap while the custom keyboard is open only closes it and reports the click as
            // consumed; once closed, a positive quantity is checked against the material's rules.
            boolean result = false;
            if (mSoftKeyboard.getVisibility() == View.VISIBLE) {
                mSoftKeyboard.setVisibility(View.GONE);
                result = true;
                if (newNumber > 0 && mSoftKeyboard.getVisibility() != View.VISIBLE) {
                    showMultipleToast(material, newNumber, edittext);
                }
            }
            return result;
        }

        @Override
        public void onNumClick(MaterialInfo material, EditText numView) {
            // Closes the system input method first, so that only the custom keyboard, bound to
            // this row's field, takes the input.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchLayout.getWindowToken(), 0);
            mSoftKeyboard.bind(numView);
        }

        @Override
        public void afterNumChanged(MaterialInfo material, double newNumber, EditText edittext) {
            // While the custom keyboard is still open the rule warning is held back; onItemClick
            // shows it when the keyboard closes.
            if (newNumber > 0 && mSoftKeyboard.getVisibility() != View.VISIBLE) {
                showMultipleToast(material, newNumber, edittext);
            }
            // Records the new quantity in the shared index before the count and total are redrawn,
            // since the redraw reads the index.
            mOrderIndex.processNumChangeByMaterial(material, newNumber);
            refreshOrderedCountAndTotal();
        }

        @Override
        public void onFavClicked(MaterialInfo material, CheckBox checkBox) {
            mSearchNewOrderAdapter.refreshChecked();
        }

        @Override
        public void onClickMaterial(MaterialInfo material, DailyOrderDetailInfo orderDetail, boolean isFav) {
            try {
                // The material and its current order line travel as JSON strings; an empty string
                // stands for a material with no order line yet.
                MaterialDetailActivity_.intent(getActivity())
                        .materialJson(material.asJSON(false).toString())
                        .dailyOrderDetailJson(orderDetail == null ? "" : orderDetail.asJSON(false).toString())
                        .checked(isFav)
                        .startForResult(MATERIAL_DETAIL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs once the views are bound: it starts loading campaigns, sets the title and prices, wires
     * the pager, tabs, search overlay and counters.
     */
    @AfterViews
    protected void afterViews() {
        // getCampaigns is a background method, so this call returns at once and the rest of the
        // setup carries on while the request runs.
        getCampaigns();
        if (TextUtils.isEmpty(extraOrderCode)) {
            isFixOrder = false;
            mTopbar.setTitle(R.string.order_menu_order_create);
        } else {
            isFixOrder = true;
            mTopbar.setTitle(R.string.order_menu_order_change);
        }
        // INVISIBLE rather than GONE, so the amount area keeps its space in the layout when prices
        // are hidden from the shop.
        if (!mSettingPref.show_price_to_shop().get()) {
            mAmountLayoutView.setVisibility(View.INVISIBLE);
        }
        // Both child fragments are built once here and handed out by the pager adapter; each gets
        // the same custom keyboard.
        mMaterialsViewPagerFragment = MaterialsViewPagerFragment_.builder().build();
        mMaterialsViewPagerFragment.setSoftKeyBoard(mSoftKeyboard);
        mCollectViewPageFragment = CollectViewPageFragment_.builder().build();
        mCollectViewPageFragment.initData(mSoftKeyboard);

        selectedColor = getResources().getColor(R.color.theme_color);
        unSelectedColor = getResources().getColor(android.R.color.black);

        // Must run before MyOnPageChangeListener is created below, because that listener reads
        // offset and bmpW into its step size when it is constructed.
        InitImageView();

        mMaterialsSearchTextView.setTextColor(selectedColor);
        mPendingSubmissionTextView.setTextColor(unSelectedColor);

        mMaterialsSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialsSearchTextView.setTextColor(selectedColor);
                mPendingSubmissionTextView.setTextColor(unSelectedColor);
                mViewPager.setCurrentItem(0);
            }
        });

        mPendingSubmissionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPendingSubmissionTextView.setTextColor(selectedColor);
                mMaterialsSearchTextView.setTextColor(unSelectedColor);
                mViewPager.setCurrentItem(1);
            }
        });

        pagerAdapter = new OrderFragmentStatePagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        // Drops any listener already on the pager, so that only one MyOnPageChangeListener
        // animates the cursor for each page change.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        mSearchNewOrderAdapter.setItemCallbacks(mSearchItemCallbacks);
        mSearchListView.setAdapter(mSearchNewOrderAdapter);

        // The search button copies the current order lines into the search adapter, hides the
        // custom keyboard and the order layout, shows the search layout, and opens the system
        // keyboard on the query field.
        mTopbar.enableSearch(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchNewOrderAdapter.setDate(mOrderIndex.getOrderDetailMap());
                mSoftKeyboard.setVisibility(View.GONE);
                mOrderLayout.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                mMySearchView.requestFocusOnEditText();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        mMySearchView.setOnQueryTextListener(new MySearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query clears the result list instead of running a search.
                if (!TextUtils.isEmpty(newText)) {
                    mSearchNewOrderAdapter.refreshDate(newText);
                } else {
                    mSearchNewOrderAdapter.cleanDate();
                }
                return false;
            }
        });
        mMySearchView.getSearchBackImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchView();
            }
        });
        refreshOrderedCountAndTotal();
    }

    /**
     * Rebuilds the campaign list from SQLite and joins the names with a trailing ";", e.g.
     * campaigns A and B give "A;B;". The text goes to the view through the UI-thread method show;
     * an empty list hides the campaigns row instead.
     */
    @Background
    protected void syncCampaigns() {
        String camName = "";
        camlist.clear();
        camlist = mSQLiteHelper.getCampaigns();

        if (camlist.size() > 0) {
            for (int i = 0; i < camlist.size(); i++) {
                camName += camlist.get(i).getName() + ";";
            }
            show(camName);
        } else {
            hideCampaigns();
        }
    }

    /**
     * Posts to the server, and on status "OK" stores the returned "campaigns" array in SQLite,
     * then rebuilds the list and text through syncCampaigns. On any other status the campaigns row
     * is hidden. After an exception only the progress indicator is dismissed and the row keeps its
     * state.
     */
    @Background
    protected void getCampaigns() {
        showProgress(true, getString(R.string.loading));
        camlist.clear();
        try {
            // A blocking request, which the background annotation keeps off the UI thread.
            CommonResult result = mWebClientHelper.create("order/get-shop-campaigns").doPost(); //同步提交服务器
            if (TextUtils.equals("OK", result.getStatus())) {
                showProgress(false, null);
                JSONObject object = result.getData();
                JSONArray jsonCampaignsArray = object.optJSONArray("campaigns");
                mSQLiteHelper.syncCampaign(jsonCampaignsArray);

                syncCampaigns();

                // Assumes the host activity is an OrderActivity.
                if (isMustSync) {
                    ((OrderActivity) getActivity()).syncMaterials();
                }
            } else {
                hideCampaigns();
                showProgress(false, null);
            }
        } catch (Exception e) {
            showProgress(false, null);
            e.printStackTrace();
        }
    }

    @UiThread
    protected void hideCampaigns() {
        rl_campaigns.setVisibility(View.GONE);
    }

    @UiThread
    protected void show(String name) {
        tv_campaigns.setText(name);
    }

    @Click(R.id.rl_campaigns)
    protected void rlClick() {
        CampaignActivity_.intent(getContext()).extra("type", 0).start();
    }

    /**
     * Counts order lines, not units: 100 lines show "99+", and a single line with quantity 5 shows
     * "1". The total is formatted into the subtotal string.
     */
    public void refreshOrderedCountAndTotal() {
        mNumTextView.setText(mOrderIndex.getOrderDetailMap().size() > 99 ? "99+" : String.valueOf(mOrderIndex.getOrderDetailMap().size()));
        mAmountTextView.setText(getSupportString(R.string.fragment_pending_submission_detail_subtotal_title, mOrderIndex.getTotal()));
    }

    /**
     * Both submit buttons take this path. An empty order ends the progress state with a prompt and
     * runs no rule checks.
     */
    @Click({R.id.fragment_pending_submission_selected_button2, R.id.fragment_pending_submission_continue_button2})
    protected void selected() {
        showProgress(true, R.string.processing);
        if (mOrderIndex.getOrderDetailMap().values().size() == 0) {
            showProgress(false, getString(R.string.fragment_pending_submission_no_order_data_prompt_1));
        } else {
            checkOrderRules();
        }
    }

    /**
     * Runs in the background. Per-material checks come first and stop at the first failure. Then
     * stored gift lines are cleared, so type 5 rules rebuild them from scratch, and the rules are
     * applied in the order the database returns them. The first type 1 or 2 mismatch stops the run
     * with its message. Types other than 1, 2 and 5 are ignored.
     */
    @Background
    protected void checkOrderRules() {
        String msg = checkMaterialRuleMismatch();
        if (TextUtils.isEmpty(msg)) {
            // Gifts are cleared before the rule loop, so a run that stops on a type 1 or 2
            // mismatch leaves the order with no gift lines.
            mOrderIndex.clearGifts();
            ArrayList<OrderRuleInfo> orderRules = mSQLiteHelper.getOrderRules();
            for (OrderRuleInfo orderRule : orderRules) {
                switch (orderRule.getType()) {
                    case 1:
                        msg = checkOrderRuleOneMismatch(orderRule);
                        if (!TextUtils.isEmpty(msg)) {
                            showProgress(false, msg);
                            return;
                        }
                        break;
                    case 2:
                        msg = checkOrderRuleTwoMismatch(orderRule);
                        if (!TextUtils.isEmpty(msg)) {
                            showProgress(false, msg);
                            return;
                        }
                        break;
                    case 5:
                        checkOrderRuleFiveAddGiftDetails(orderRule);
                        break;
                    default:
                        break;
                }
            }
            // The preview receives the amount as the displayed text, not as a number.
            if (getActivity() instanceof OrderActivity) {
                ((OrderActivity) getActivity()).previewOrder(mAmountTextView.getText()
                        .toString(), isFixOrder);
            }
            showProgress(false, null);
        } else {
            showProgress(false, msg);
        }
    }

    /**
     * Reloads the child fragment for the current page after returning from another screen; any
     * page other than 1 reloads the materials page. The search adapter is refreshed too, because
     * its checked states may have changed.
     */
    public void activityResultRefreshDate() {
        switch (currentPage) {
            case 1:
                mCollectViewPageFragment.refreshDate();
                break;
            default:
                mMaterialsViewPagerFragment.refreshDate();
                break;
        }
        mSearchNewOrderAdapter.refreshChecked();
        mSearchNewOrderAdapter.notifyDataSetChanged();
    }

    /**
     * Hands out the two prebuilt child fragments instead of creating new ones: position 1 gives
     * the collect page, and every other position gives the materials page.
     */
    public class OrderFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public OrderFragmentStatePagerAdapter() {
            // Uses the child fragment manager because the pages are nested inside this fragment.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment baseFragment;
            switch (position) {
                case 1:
                    baseFragment = mCollectViewPageFragment;
                    break;
                default:
                    baseFragment = mMaterialsViewPagerFragment;
                    break;
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            return PAGE_SIZE;
        }
    }

    public boolean isSearchViewVisible() {
        return mSearchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Leaves the search overlay: closes the system keyboard, shows the order layout again, reloads
     * the current page so that edits made in search appear there, and redraws the count and total.
     */
    public void hideSearchView() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mSearchLayout.getWindowToken(), 0);
        mOrderLayout.setVisibility(View.VISIBLE);
        mSearchLayout.setVisibility(View.GONE);
        switch (currentPage) {
            case 0:
                mMaterialsViewPagerFragment.refreshDate();
                break;
            case 1:
                mCollectViewPageFragment.refreshDate();
                break;
            default:
                break;
        }
        refreshOrderedCountAndTotal();
    }

    /**
     * Slides the cursor under the newly selected tab, then reloads that page and recolours the tab
     * labels.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Distance between the cursor positions of two adjacent tabs, fixed at construction. With
         * a 1080-pixel screen and a 200-pixel cursor, offset is (540 - 200) / 2 = 170, so one =
         * 170 * 2 + 200 = 540, which is one tab width.
         */
        private int one = offset * 2 + bmpW;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // The start position uses the old currentPage, so it must be read before currentPage
            // is updated on the next line. Moving from page 0 to page 1 with one = 540 slides the
            // cursor from x 0 to x 540.
            Animation animation = new TranslateAnimation(one * currentPage, one * index, 0, 0);
            currentPage = index;
            // Keeps the cursor at its end position after the animation finishes, rather than
            // snapping back.
            animation.setFillAfter(true);
            animation.setDuration(300);
            mImageView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The page is reloaded only after the 300 ms slide ends; any index other than
                    // 0 or 1 does nothing.
                    switch (index) {
                        case 0:
                            mMaterialsViewPagerFragment.refreshDate();
                            mMaterialsSearchTextView.setTextColor(selectedColor);
                            mPendingSubmissionTextView.setTextColor(unSelectedColor);
                            break;
                        case 1:
                            mCollectViewPageFragment.refreshDate();
                            mPendingSubmissionTextView.setTextColor(selectedColor);
                            mMaterialsSearchTextView.setTextColor(unSelectedColor);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Returns the message for the first order line that breaks its material's rules, or null when
     * every line passes. Lines whose material code is not in the material index are skipped. The
     * multiple is tested before the minimum.
     */
    @Nullable
    private String checkMaterialRuleMismatch() {
        for (DailyOrderDetailInfo orderDetail : mOrderIndex.getOrderDetailMap().values()) {
            final MaterialInfo material = mOrderIndex.getAllMaterialIndexByCode().get(orderDetail.getMaterialCode());
            if (material == null) {
                continue;
            }
            double multiple = material.getMultiple();
            double minNum = material.getMinNum();
            double applyNum = orderDetail.getApplyNum();
            // Both values are scaled by 100 and rounded, so two-decimal quantities compare as
            // whole numbers. With 1.5 and 0.5, 150 % 50 = 0 and the check passes. With 1.2 and
            // 0.5, 120 % 50 = 20 and it fails.
            if (multiple > 0 && Arith.round(applyNum * 100) % Arith.round(multiple * 100) >= 0.000001) {
                return getSupportString(R.string.daily_order_order_rule_mutiple_dismatch, material.getMaterialName(), multiple);
            }
            if (minNum > 0 && applyNum < minNum) {
                return getSupportString(R.string.daily_order_order_rule_min_num_dismatch, material.getMaterialName(), minNum);
            }
        }
        return null;
    }

    /**
     * Rule type 1: the summed quantity of the listed materials must reach "num". Only listed
     * materials found in the local material table count; unordered ones add 0. A missing or empty
     * list, or a num of 0, disables the rule, and so does a list with no locally known material.
     * Example: num 10 with A ordered 4 and B ordered 3 gives 7 < 10, and the message names A and B
     * separated by ",\n".
     */
    @Nullable
    private String checkOrderRuleOneMismatch(OrderRuleInfo orderRule) {
        JSONObject conditions = orderRule.getConditions();
        if (conditions != null) {
            JSONArray array = conditions.optJSONArray("materials");
            if (array == null || array.length() == 0) {
                return null;
            }
            double conditionNum = conditions.optDouble("num", 0);
            if (!Arith.equals(conditionNum, 0, 6)) {
                double sum = 0;
                JSONObject json;
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    json = array.optJSONObject(i);
                    if (json != null && mSQLiteHelper.getMaterialByMaterialCode(json.optString("material_code")) != null) {
                        stringBuilder.append(stringBuilder.length() == 0 ? "" : ",\n").append(json.optString("material_name"));
                        DailyOrderDetailInfo detail = mOrderIndex.getOrderDetailByCode(json.optString("material_code"));
                        if (detail != null) {
                            sum = Arith.add(sum, detail.getApplyNum());
                        }
                    }
                }
                if (!TextUtils.isEmpty(stringBuilder.toString()) && sum < conditionNum) {
                    return getSupportString(R.string.daily_order_order_rule_one_dismatch, stringBuilder.toString(), conditionNum);
                }
            }
        }
        return null;
    }

    /**
     * Rule type 2: the summed quantity of the locally known materials in "materialsA" must equal
     * that of "materialsB", compared with Arith.equals. The rule applies only when both lists name
     * at least one locally known material, and the message lists both groups' names. Example: A
     * totals 6 and B totals 4, which gives a mismatch.
     */
    @Nullable
    private String checkOrderRuleTwoMismatch(OrderRuleInfo orderRule) {
        JSONObject conditions = orderRule.getConditions();
        if (conditions != null) {
            JSONArray arrayA = conditions.optJSONArray("materialsA");
            if (arrayA == null || arrayA.length() == 0) {
                return null;
            }
            JSONArray arrayB = conditions.optJSONArray("materialsB");
            if (arrayB == null || arrayB.length() == 0) {
                return null;
            }
            double sumA = 0;
            JSONObject json;
            StringBuilder stringBuilderA = new StringBuilder();
            for (int i = 0; i < arrayA.length(); i++) {
                json = arrayA.optJSONObject(i);
                if (json != null && mSQLiteHelper.getMaterialByMaterialCode(json.optString("material_code")) != null) {
                    stringBuilderA.append(i == 0 ? "" : ",\n").append(json.optString("material_name"));
                    DailyOrderDetailInfo detail = mOrderIndex.getOrderDetailByCode(json.optString("material_code"));
                    if (detail != null) {
                        sumA = Arith.add(sumA, detail.getApplyNum());
                    }
                }
            }
            double sumB = 0;
            StringBuilder stringBuilderB = new StringBuilder();
            for (int i = 0; i < arrayB.length(); i++) {
                json = arrayB.optJSONObject(i);
                if (json != null && mSQLiteHelper.getMaterialByMaterialCode(json.optString("material_code")) != null) {
                    stringBuilderB.append(i == 0 ? "" : ",\n").append(json.optString("material_name"));
                    DailyOrderDetailInfo detail = mOrderIndex.getOrderDetailByCode(json.optString("material_code"));
                    if (detail != null) {
                        sumB = Arith.add(sumB, detail.getApplyNum());
                    }
                }
            }
            if (!TextUtils.isEmpty(stringBuilderA.toString()) && !TextUtils.isEmpty(stringBuilderB.toString())) {
                if (!Arith.equals(sumA, sumB, 6)) {
                    return getSupportString(R.string.daily_order_order_rule_two_dismatch, stringBuilderA.toString(), stringBuilderB.toString());
                }
            }
        }
        return null;
    }

    /**
     * Rule type 5: adds a gift line whose quantity is the summed ordered quantity of the known
     * "materialsA" times "num". The result is rounded when "math" is 1, taken to the ceiling for
     * 2, floored for 3, and left as is otherwise. Example: sum 7 and rate 0.5 give 3.5, which
     * becomes 4 with math 2 and 3 with math 3. A rate or result of zero adds nothing.
     */
    @Nullable
    private void checkOrderRuleFiveAddGiftDetails(OrderRuleInfo orderRule) {
        JSONObject conditions = orderRule.getConditions();
        if (conditions != null) {
            JSONArray arrayA = conditions.optJSONArray("materialsA");
            if (arrayA == null || arrayA.length() == 0) {
                return;
            }
            JSONArray arrayB = conditions.optJSONArray("materialsB");
            if (arrayB == null || arrayB.length() == 0) {
                return;
            }
            final double rate = conditions.optDouble("num", 0);
            if (Arith.equals(rate, 0, 6)) {
                return;
            }
            double sumA = 0;
            JSONObject json;
            for (int i = 0; i < arrayA.length(); i++) {
                json = arrayA.optJSONObject(i);
                if (json != null && mSQLiteHelper.getMaterialByMaterialCode(json.optString("material_code")) != null) {
                    DailyOrderDetailInfo detail = mOrderIndex.getOrderDetailByCode(json.optString("material_code"));
                    if (detail != null) {
                        sumA = Arith.add(sumA, detail.getApplyNum());
                    }
                }
            }
            double sumB = Arith.mul(sumA, rate);
            switch (conditions.optInt("math", 0)) {
                case 1:
                    sumB = Arith.round(sumB, 0);
                    break;
                case 2:
                    sumB = Arith.ceil(sumB, 0);
                    break;
                case 3:
                    sumB = Arith.floor(sumB, 0);
                    break;
                default:
                    break;
            }
            if (Arith.equals(sumB, 0, 6)) {
                return;
            }
            MaterialInfo material;
            // The loop runs only for index 0, so only the first entry of materialsB receives the
            // gift, and only if that material is in the local table.
            for (int i = 0; i < 1; i++) {
                json = arrayB.optJSONObject(i);
                if (json != null) {
                    material = mSQLiteHelper.getMaterialByMaterialCode(json.optString("material_code"));
                    if (material != null) {
                        mOrderIndex.addGiftOrderDetail(material, sumB);
                    }
                }
            }
        }
    }

    /**
     * Applies the same multiple and minimum checks as checkMaterialRuleMismatch to one quantity as
     * it is entered. When both fail, the minimum message replaces the multiple message. A failure
     * turns the field red and shows a centred toast; a pass turns it black again. A null material
     * changes nothing.
     */
    public void showMultipleToast(MaterialInfo material, double newNumber, EditText edittext) {
        if (material != null) {
            String result = "";
            double multiple = material.getMultiple();
            double minNum = material.getMinNum();

            if (multiple > 0 && Arith.round(newNumber * 100) % Arith.round(multiple * 100) >= 0.000001) {
                result = getSupportString(R.string.daily_order_order_rule_mutiple_dismatch, material.getMaterialName(), multiple);
            }
            if (minNum > 0 && newNumber < minNum) {
                result = getSupportString(R.string.daily_order_order_rule_min_num_dismatch, material.getMaterialName(), minNum);
            }
            if (!TextUtils.isEmpty(result)) {
                edittext.setTextColor(Color.RED);
                ToastUtils.showToast(getContext(), result, Gravity.CENTER);
            } else {
                edittext.setTextColor(Color.BLACK);
            }
        }
    }


    private void InitImageView() {
        // Decodes the cursor drawable only to learn its width. With a 1080-pixel screen, 2 pages
        // and a 200-pixel cursor, offset is (1080 / 2 - 200) / 2 = 170.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tab_selected_bg).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (screenW / PAGE_SIZE - bmpW) / 2;
        Matrix matrix = new Matrix();
        // Shifts the cursor image right by offset, so that it starts centred under the first tab.
        matrix.postTranslate(offset, 0);
        mImageView.setImageMatrix(matrix);
    }
}
