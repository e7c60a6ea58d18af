/*
 * Settings screen that opens help, address and password screens, clears cached images, shows an
 * about dialog and logs the device out. The activity registers with the application once injected
 * and unregisters on destroy. Logout runs in two steps: a confirmation dialog, then a background
 * unbind request. Three server outcomes lead to the same local unbind and restart, and any other
 * outcome shows a failure message. Whether the about text and dialog are the full version depends
 * on the manifest meta-data flag show_about_me.
 */
package cn.valrolor.shopkeeper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.DeviceInformation;
import cn.valrolor.shopkeeper.util.MetaDataUtils;
import cn.valrolor.shopkeeper.util.NetConnectHelper;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseActivity;

import java.io.File;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @App
    MainApplication mApp;

    @ViewById(R.id.topbar)
    Topbar mTopbar;
    @ViewById(R.id.about_us)
    TextView mAboutUS;
    @ViewById(R.id.data_size)
    TextView mDataSize;

    @Bean
    WebClientHelper mWebClientHelper;

    /**
     * Defaults to true and is overwritten from meta-data in afterViews; showAboutUs later reads
     * the same value.
     */
    private boolean isShowAboutMe = true;

    @AfterInject
    protected void afterInject() {
        mApp.registerActivity(this);
    }

    @AfterViews
    protected void afterViews() {
        checkIsShowAboutMe();
        // The chosen string is formatted with the app's version name and version code.
        mAboutUS.setText(getString(isShowAboutMe ? R.string.setting_about_us : R.string.setting_about_us2, DeviceInformation.getAppVersionName(this), DeviceInformation.getAppVersionCode(this)));
    }

    private void checkIsShowAboutMe() {
        // The third argument is the fallback, so a missing show_about_me entry keeps the full
        // about text and dialog.
        isShowAboutMe = MetaDataUtils.getAppMetaDataBoolean(this, "show_about_me", true);
    }

    @Override
    protected void onDestroy() {

        mApp.unregisterActivity(this);

        super.onDestroy();
    }

    @Click(R.id.change_address)
    protected void changeAddress() {
        ChangeAddressActivity_.intent(this).start();
    }

    @Click(R.id.instruction)
    protected void openInstruction() {
        HelpActivity_.intent(this)
                .extraTitleResID(R.string.setting_instruction)
                .start();
    }

    @Click(R.id.order_rules)
    protected void openOrderRules() {

        HelpActivity_.intent(this)
                .extraTitleResID(R.string.setting_order_rules)
                .start();
    }

    @Click(R.id.contact)
    protected void openContact() {

        HelpActivity_.intent(this)
                .extraTitleResID(R.string.setting_contact)
                .start();
    }

    @Click(R.id.change_password)
    protected void openChangePassword() {
        // Connectivity is checked before opening the password screen; without a network only an
        // error message is shown.
        if (NetConnectHelper.isNetworkAvailable(this)) {
            ChangePasswordActivity_.intent(this).start();
        } else {
            showMessage(R.string.internet_error);
        }
    }

    @Click(R.id.clear_cache)
    protected void clearCache() {
        // The in-memory image cache held by the application is cleared and released before the
        // files on disk are removed.
        mApp.getImageCache().clear();
        mApp.releaseImageCache();

        deleteDir(new File(Environment.getExternalStorageDirectory() + "/.ShopKeeper/"));

        showMessage(R.string.setting_cleared_cache);
    }

    /**
     * Recurses through the tree and deletes only files; the folders themselves are kept. For
     * example, .ShopKeeper/a/b.jpg loses b.jpg while a and .ShopKeeper remain. A path that does
     * not exist is not a directory, so delete() on it simply does nothing.
     */
    private void deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // A folder that cannot be listed is left as it is.
            if (children == null) {
                return;
            }
            for (int i = 0; i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
            }
        } else {
            dir.delete();
        }
    }

    @Click(R.id.logout)
    protected void logout() {
        // Not cancelable, so the user must choose a button; the negative button only dismisses the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setMessage(R.string.logout)
                .setPositiveButton(R.string.continue_action,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgress(true, R.string.processing);
                                processLogout();
                            }
                        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Runs on a background thread. An OK status, an unavailable shop and error code ERR130 all
     * take the same path: unbind locally, hide the progress, then restart.
     */
    @Background
    protected void processLogout() {
        try {
            CommonResult result = mWebClientHelper.create("shop/unbind-device").doPost();
            if (TextUtils.equals(result.getStatus(), "OK")) {
                mApp.unBindShop();
                showProgress(false, null);
                mApp.restart(this);
            } else if (WebClientHelper.isShopUnavailable(result)) {
                mApp.unBindShop();
                showProgress(false, null);
                mApp.restart(this);
            } else if ("ERR130".equals(result.getErrorCode())) {
                mApp.unBindShop();
                showProgress(false, null);
                mApp.restart(this);
            } else {
                // Any other error keeps the shop bound and shows the logout-failed text through
                // showProgress.
                showProgress(false, getString(R.string.setting_logout_failed));
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "processLogout Exception", e);
            showProgress(false, getString(R.string.setting_logout_failed));
        }
    }

    @Click(R.id.about_us)
    protected void showAboutUs() {

        // When meta-data turned the flag off, tapping this row does nothing.
        if (isShowAboutMe) {

            View view = View.inflate(this, R.layout.dialog_text, null);
            TextView nameTextView = (TextView) view.findViewById(R.id.text_name);
            TextView addressTextView = (TextView) view.findViewById(R.id.text_address);
            TextView telTextView = (TextView) view.findViewById(R.id.text_tel);

            nameTextView.setText(R.string.setting_about_us_name);
            addressTextView.setText(R.string.setting_about_us_address);
            telTextView.setText(R.string.setting_about_us_tel);

            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.app_name)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
