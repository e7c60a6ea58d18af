/*
 * Holds app-wide state for the shop client: the open activities, a lazily built image cache, and
 * the login and server-address preferences. onCreate sets up crash reporting and the background
 * executor before anything runs off the main thread, seeds the default server address, clears any
 * saved login, then starts an endless background loop that ends the session once it passes its
 * timeout. getAPIAddressProgress asks the base server for an account's API address and stores it
 * for later requests. quit, restart and unBindShop tear this state down in different depths, and
 * each leaves the image cache to be rebuilt on the next getImageCache call.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.InitBeans;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.HelpPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.MetaDataUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.util.CacheManager;
import cn.trinea.android.common.util.FileUtils;

import com.pridevel.util.ContextUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Crash reports are sent silently, with no prompt to the user.
 */
@ReportsCrashes(formKey = "", formUri = "http://collector.tracepot.com/YOUR_TRACEPOT_APP_ID", mode = ReportingInteractionMode.SILENT)
@EApplication
public class MainApplication extends Application {

    /**
     * Activities in registration order; restart uses the first one as the context for relaunching
     * the main screen.
     */
    private ArrayList<Activity> activities = new ArrayList<Activity>();
    /**
     * Null until initImageCache runs and again after releaseImageCache, so callers go through
     * getImageCache rather than reading it.
     */
    private ImageCache IMAGE_CACHE = null;

    @Bean
    SQLiteHelper mSQLiteHelper;

    @Bean
    WebClientHelper mWebClientHelper;

    @Override
    public void onLowMemory() {
        // Drops the cached bitmaps first so memory is freed before the platform handles the
        // low-memory callback.
        releaseImageCache();
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up first so that failures in the steps below are reported.
        ACRA.init(this);

        // Must come before the first @Background call, startCheckSessionTimeout at the end of
        // onCreate, so that background work runs on this cached pool.
        BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());

        //初始化进销存产品基类
        InitBeans.init();
        initDefaultServerUrl();

        // A new process always starts logged out, whatever login time was saved earlier.
        resetLoginState();

        startCheckSessionTimeout();
    }

    @Background
    protected void startCheckSessionTimeout() {
        //获取设置的登录session超时时间设置
        long timeout = MetaDataUtils.getAppMetaDataInt(this, "login_session_timeout", 1440) * 1000;
        // Loops for the life of the process; a timeout of 0 or less skips the check entirely.
        while (timeout > 0) {
            try {
                // Checks every 5 minutes (300,000 ms), so a session can outlive its timeout by up
                // to that long.
                Thread.sleep(1000 * 60 * 5);
            } catch (Exception e) {

            }
            // A fresh preference object each pass picks up the login time written by other
            // screens.
            AppPref_ mAppPref = new AppPref_(this);
            //登录时间大于0，且超时
            if ((mAppPref.loginTime().get() > 0) && (System.currentTimeMillis() - mAppPref.loginTime().get()) > timeout) {
                //app在前台则重置app到主页
                if (!ContextUtil.isBackground(this) && activities.size() > 0) {
                    // Restart goes through quit, which resets loginTime to 0, so the same session
                    // does not trigger again on the next pass.
                    restart(activities.get(0));
                } else {
                    quit();
                }
            }
        }
    }

    public void registerActivity(Activity activity) {
        // Duplicates are ignored, so registering twice needs only one unregister.
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void closeAllQAActivities() {
        try {
            releaseImageCache();
        } catch (Exception e) {
        }

        // Works on a copy so that activities unregistering themselves while they finish do not
        // change the list being iterated.
        ArrayList<Activity> activitiesToFilter = new ArrayList<Activity>(activities);
        for (Activity activity : activitiesToFilter) {
            if (activity instanceof QuestionsAndNotificationsActivity
                    || activity instanceof QuestionActivity) {
                activity.finish();
            }
        }
    }

    public void unregisterActivity(Activity activity) {
        activities.remove(activity);
    }

    public void quit() {
        try {
            releaseImageCache();
        } catch (Exception e) {
        }
        resetLoginState();

        // Iterates a copy for the same reason as closeAllQAActivities.
        ArrayList<Activity> activitiesToFinish = new ArrayList<Activity>(activities);
        for (Activity activity : activitiesToFinish) {
            activity.finish();
        }
        System.gc();
    }

    public void restart(Context activityContext) {
        quit();
        MainActivity_.intent(activityContext).start();
    }

    @Background
    public void getAPIAddressProgress(String accountID, Runnable runIsSucceed, Runnable runIfFailed, Runnable runIfException) {
        try {
            // Posts the trimmed account id to the base server; a null accountID throws here and
            // ends in runIfException.
            CommonResult commonResult = mWebClientHelper.create(MetaDataUtils.getAppMetaDataString(this, "base_server_url", "base.vendor.example"), "api/get-account-info")
                    .put("account_id", accountID.trim())
                    .doPost();
            if (TextUtils.equals(commonResult.getStatus(), "OK")) {
                String apiAddress = commonResult.getData().optString("api_address");
                String trickServerURL = MetaDataUtils.getAppMetaDataString(this, "trick_server_url", null);
                // When the alternate URL is set in metadata and the server returns the default API
                // address, the alternate one is stored instead.
                if (!TextUtils.isEmpty(trickServerURL) && "api.vendor.example".equals(apiAddress)) {
                    apiAddress = trickServerURL;
                }

                InterfacePref_ mInterfacePref = new InterfacePref_(this);
                mInterfacePref.edit()
                        .serverUrl().put(apiAddress)
                        .accountID().put(commonResult.getData().optString("account_id"))
                        .enterpriseID().put(commonResult.getData().optString("enterprise_id"))
                        .apply();
                // All three callbacks run on the background thread, so they must switch to the UI
                // thread themselves before touching views.
                runIsSucceed.run();
            } else {
                runIfFailed.run();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "getAPIAddressProgress Exception", e);
            runIfException.run();
        }
    }

    public void unBindShop() {
        new InterfacePref_(this).clear();
        new AppPref_(this).clear();
        new HelpPref_(this).clear();
        mSQLiteHelper.clearData();//清除本地初始化
        // Clearing InterfacePref_ empties serverUrl, so the default address is written again to
        // keep later requests pointed at a server.
        initDefaultServerUrl();
    }

    //初始化默认服务器地址
    private void initDefaultServerUrl() {
        InterfacePref_ interfacePref = new InterfacePref_(this);
        // Writes only when no address is stored, so an address saved by getAPIAddressProgress
        // survives restarts.
        if (TextUtils.isEmpty(interfacePref.serverUrl().get())) {
            interfacePref = new InterfacePref_(this);
            interfacePref.edit().serverUrl().put(
                    MetaDataUtils.getAppMetaDataString(this, "defaul_server_url", "api.vendor.example")).apply();
        }
    }

    private void resetLoginState() {
        new AppPref_(this).edit().loginTime().put(0L).loginUserID().put(0).loginUserName().put("").apply();
    }

    public ImageCache getImageCache() {
        if (IMAGE_CACHE == null) {
            initImageCache();
        }
        // The folder is set on every call, under the app's private files directory plus the
        // base_dir metadata path.
        IMAGE_CACHE.setCacheFolder(getApplicationContext().getFilesDir().getAbsolutePath() +
                MetaDataUtils.getAppMetaDataString(this, "base_dir", "/BellatorShopKeeper/"));
        return IMAGE_CACHE;
    }

    public void releaseImageCache() {
        if (IMAGE_CACHE != null) {
            // Saves the cache's data before releasing it, so entries can be restored by initData
            // when the cache is rebuilt.
            IMAGE_CACHE.saveDataToDb(this, getPackageName());
            IMAGE_CACHE.release();
            IMAGE_CACHE = null;
            System.gc();
        }
    }

    public void initImageCache() {
        if (IMAGE_CACHE == null) {
            IMAGE_CACHE = CacheManager.getImageCache();
            IMAGE_CACHE.initData(this, getPackageName());
            IMAGE_CACHE.setContext(getApplicationContext());
            // Cached entries are treated as valid for 30,000 ms.
            IMAGE_CACHE.setValidTime(30000L);
            IMAGE_CACHE.setCompressListener(new ImageCache.CompressListener() {

                @Override
                public int getCompressSize(String filePath) {
                    // Returns a power-of-two downsampling factor: 1 when the file is missing,
                    // otherwise doubled until both sides fall below 360 px, e.g. 1000×800 gives 2
                    // (500×400), then 4 (250×200).
                    int scale = 1;
                    if (FileUtils.isFileExist(filePath)) {
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        // Reads only the image size, without allocating the bitmap.
                        option.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, option);
                        scale = 1;
                        while (option.outWidth / scale >= 360 || option.outHeight / scale >= 360) {
                            scale *= 2;
                            Log.i("scale", scale + "");
                        }
                    }
                    return scale;

                }
            });

            IMAGE_CACHE.setOnImageCallbackListener(new ImageMemoryCache.OnImageCallbackListener() {

                @Override
                public void onPreGet(String imageUrl, View view) {
                }

                @Override
                public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
                    if (view != null && loadedImage != null && view instanceof ImageView) {
                        ImageView imageView = (ImageView) view;
                        // Clears any placeholder background so only the loaded bitmap shows.
                        imageView.setBackgroundResource(android.R.color.transparent);
                        imageView.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
                    // Once releaseImageCache has run there is no cache to ask again.
                    if (view != null && view instanceof ImageView && IMAGE_CACHE != null) {
                        IMAGE_CACHE.get(imageUrl, view);
                    }
                }

                @Override
                public void onGetNotInCache(String imageUrl, View view) {
                }

            });
        }
    }
}
