/*
 * Hosts the order editor for one order code, where an empty code means a new order. On start it
 * either downloads categories, materials and order rules into the local database or keeps the
 * local copy, depending on the stored sync date. It then rebuilds the order index and shows the
 * edit fragment. If the rebuild returns order lines, the user must accept their removal or leave.
 * The edit and pending-submission fragments replace each other in R.id.container, and
 * currentFragment records which one is shown so that back presses and results reach the right one.
 */
package cn.valrolor.shopkeeper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import cn.valrolor.shopkeeper.cache.NewOrderIndex;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.DailyOrderDetailInfo;
import cn.valrolor.shopkeeper.fragment.EditOrderFragment;
import cn.valrolor.shopkeeper.fragment.EditOrderFragment_;
import cn.valrolor.shopkeeper.fragment.PendingSubmissionFragment;
import cn.valrolor.shopkeeper.fragment.PendingSubmissionFragment_;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.MetaDataUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseFragmentActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SupposeBackground;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_order)
public class OrderActivity extends BaseFragmentActivity {

    @App
    MainApplication mApp;

    @Bean
    SQLiteHelper mSQLiteHelper;

    @Pref
    AppPref_ mAppPref;

    @Pref
    HelpPref_ mHelpPref;

    @Bean
    WebClientHelper mWebClientHelper;

    @Bean
    NewOrderIndex mOrderIndex;

    /**
     * Keeps its empty default when the extra is absent, and the empty value is how the code
     * recognises a new order.
     */
    @Extra
    String extraOrderCode = "";

    /**
     * Passed unchanged to the pending-submission fragment in previewOrder.
     */
    @Extra
	ArrayList<String> picPathList;

    /**
     * The fragment last placed in R.id.container; it stays null until setViews or previewOrder
     * runs, so back presses before then take the default path.
     */
    private Fragment currentFragment = null;
    /**
     * When true, back on the preview leaves the activity instead of returning to the edit
     * fragment; set through setBackPressed.
     */
    private boolean isBackPressed = false;
    /**
     * Passed into the edit fragment rebuilt when backing out of the preview; set through
     * setMustSync.
     */
    private boolean isMustSync = false;

    @Override
    protected void onDestroy() {
        mApp.unregisterActivity(this);
        super.onDestroy();
    }

    @AfterInject
    protected void afterInject() {
        mApp.registerActivity(this);
    }

    /**
     * Runs off the UI thread once the views are bound, so the database and network work does not
     * block the screen.
     */
    @AfterViews
    @Background
    protected void afterViews() {
        if (couldSkipSyncMaterials()) {
            showProgress(true, R.string.processing);
            makeIndex();
            showProgress(false, null);
        } else {
            syncMaterials();
        }
    }

    /**
     * Returns false when no sync date is stored, or for a new order while the meta-data flag is on
     * (it defaults to true when absent). Otherwise it skips only when the stored date parses and
     * falls on today; a parse failure forces a sync. For example, editing an existing order synced
     * earlier today skips, while one synced yesterday syncs again.
     */
    private boolean couldSkipSyncMaterials() {
        boolean couldSkip = false;
        if (!TextUtils.isEmpty(mAppPref.syncDate().get())) {
            couldSkip = true;
            if (TextUtils.isEmpty(extraOrderCode)
                    && MetaDataUtils.getAppMetaDataBoolean(this, "sync_every_time_when_new_order", true))
            {
                couldSkip = false;
            } else {
                try {
                    Date date = Formatter.dateTime.parse(mAppPref.syncDate().get());
                    couldSkip = DateUtils.isToday(date.getTime());
                } catch (ParseException e) {
                    couldSkip = false;
                }
            }
        }
        return couldSkip;
    }

    @Background
    public void syncMaterials() {
        showProgress(true, R.string.loading);
        try {
            CommonResult result = mWebClientHelper.create("material/get-material-list").doPost();
            if (TextUtils.equals(result.getStatus(), "OK")) {
                mSQLiteHelper.syncCategories(result.getData().optJSONArray("category"));
                mSQLiteHelper.syncMaterials(result.getData().optJSONArray("material"));
                result = mWebClientHelper.create("order-ruler/get-order-ruler").doPost();
                if (TextUtils.equals(result.getStatus(), "OK")) {
                    mSQLiteHelper.syncOrderRules(
                            result.getData().optJSONArray("ruler_one"),
                            result.getData().optJSONArray("ruler_two"),
                            result.getData().optJSONArray("ruler_five"));
                    // Stored with the same Formatter.dateTime that couldSkipSyncMaterials parses,
                    // so the two must stay in step.
                    mAppPref.edit().syncDate().put(Formatter.dateTime.format(new Date())).apply();
                    makeIndex();
                } else {
                    showMessage(result.getErrorMsg(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    showProgress(false, null);
                }
            } else {
                showMessage(result.getErrorMsg(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                showProgress(false, null);
            }
        } catch (Exception e) {
            Log.e("OrderDetailActivity", "syncMaterials Exception", e);
            // On an exception, any earlier completed sync lets the order continue on local data.
            // Without one, the user sees the internet error and the activity finishes from its
            // button.
            if (!TextUtils.isEmpty(mAppPref.syncDate().get())) {
                makeIndex();
            } else {
                showMessage(getString(R.string.internet_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
            showProgress(false, null);
        }
    }

    /**
     * Declared for background use only, because both callers run on the background thread and
     * refreshIndex works on the database.
     */
    @SupposeBackground
    protected void makeIndex() {
        // A non-empty result means order lines that need confirmation before the editor opens; an
        // empty one goes straight to setViews.
        ArrayList<DailyOrderDetailInfo> infos = mOrderIndex.refreshIndex(extraOrderCode);
        if (infos.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (DailyOrderDetailInfo info : infos) {
                // Each line becomes a newline, the name, then the quantity and unit in brackets,
                // followed by a comma. For example, name "Milk", number 2 and unit "box" give
                // "\nMilk(2box),", and the last entry keeps its trailing comma.
                sb.append("\n").append(info.getMaterialName())
                        .append("(").append(info.getApplyNum())
                        .append(info.getUnit()).append("),");
            }
            showProgress(false, null);
            showRemovedMaterials(sb.toString(), infos);
        } else {
            showProgress(false, null);
            setViews();
        }
    }

    @UiThread
    protected void showRemovedMaterials(String materialNames, final ArrayList<DailyOrderDetailInfo> infos) {
        // The dialog cannot be cancelled, so the user must either remove every listed line from
        // the index and continue, or finish the activity.
        new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.daily_order_material_removed, materialNames))
                .setCancelable(false)
                .setPositiveButton(R.string.daily_order_material_removed_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                for (DailyOrderDetailInfo info : infos) {
                                    mOrderIndex.removeOrderDetail(info);
                                }
                                setViews();
                            }
                        })
                .setNegativeButton(R.string.daily_order_material_removed_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }

    @UiThread
    protected void setViews() {
        // With no categories in the index there is nothing to order, so the only choice is a
        // dialog that finishes the activity.
        if (mOrderIndex.getCategories().size() == 0) {
            new AlertDialog.Builder(this).setMessage(R.string.no_materials)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {
            currentFragment = EditOrderFragment_.builder().extraOrderCode(extraOrderCode).build();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, currentFragment)
                    .commit();
        }
    }

    @UiThread
    public void previewOrder(String selectCount, boolean isFixOrder) {
        // Replaces the editor with the preview, passing the order code, the selected count string,
        // the fixed-order flag and the picture list.
        currentFragment = PendingSubmissionFragment_.builder()
                .argOrderCode(extraOrderCode)
                .argTotalCount(selectCount)
                .argIsFixOrder(isFixOrder)
                .picPathList(picPathList)
                .build();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, currentFragment)
                .commit();
    }

    public void setMustSync(boolean mustSync) {
        isMustSync = mustSync;
    }

    @Override
    public void onBackPressed() {
        // Back from the preview rebuilds a fresh edit fragment, carrying isMustSync, unless
        // setBackPressed(true) was called, in which case the activity closes.
        if (currentFragment instanceof PendingSubmissionFragment) {
            if (!isBackPressed) {
                currentFragment = EditOrderFragment_.builder().extraOrderCode(extraOrderCode)
                        .isMustSync(isMustSync).build();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, currentFragment)
                        .commit();
            } else {
                super.onBackPressed();
            }
        } else if (currentFragment instanceof EditOrderFragment
                && ((EditOrderFragment) currentFragment).isSearchViewVisible()) {
            ((EditOrderFragment) currentFragment).hideSearchView();
        } else if (currentFragment instanceof EditOrderFragment) {
            // Only a new order with lines in the index asks what to do with them. Discarding
            // clears the cached details. Temp saving stores the current lines and the time in
            // milliseconds, then leaves. Existing orders and empty new orders just close.
            if (TextUtils.isEmpty(extraOrderCode)) {
                if (mOrderIndex.getOrderDetailMap().size() > 0) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.new_order_need_to_save)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setPositiveButton(R.string.new_order_do_not_save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSQLiteHelper.clearCachedOrderDetails();
                                    OrderActivity.super.onBackPressed();
                                }
                            })
                            .setNegativeButton(R.string.new_order_do_temp_save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSQLiteHelper.setCachedOrderDetails(mOrderIndex.getOrderDetailMap().values());
                                    mAppPref.edit().cachedOrderDetailTime().put(System.currentTimeMillis()).apply();
                                    OrderActivity.super.onBackPressed();
                                }
                            })
                            .show();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing unless the edit fragment is the one shown.
     */
    public void refreshOrderedCountAndTotal() {
        if (currentFragment instanceof EditOrderFragment) {
            ((EditOrderFragment) currentFragment).refreshOrderedCountAndTotal();
        }
    }

    /**
     * After the material detail's result, the edit fragment reloads its data before counts and
     * totals are refreshed.
     */
    @OnActivityResult(EditOrderFragment.MATERIAL_DETAIL)
    protected void onActivityResult() {
        if (currentFragment instanceof EditOrderFragment) {
            ((EditOrderFragment) currentFragment).activityResultRefreshDate();
        }
        refreshOrderedCountAndTotal();
    }

    /**
     * Read by onBackPressed only while the preview fragment is shown.
     */
    public void setBackPressed(boolean backPressed) {
        isBackPressed = backPressed;
    }
}
