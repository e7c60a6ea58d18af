package cn.valrolor.shopkeeper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the shop registration tells the server about this device and this app. Obtain it through
 * DeviceInformation_.getInstance_ (or @Bean), which sets the context.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DeviceInformation {
    private static final String PREF_NAME = "device_information";
    private static final String KEY_DEVICE_ID = "device_id";

    @RootContext
    Context context;

    /**
     * A stable id for this device: the Settings.Secure ANDROID_ID, or else a random UUID made
     * once and kept in the app's own preferences file, so every call and every restart gives the
     * same text.
     */
    public String getDeviceID() {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidID)) {
            return androidID;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String deviceID = preferences.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_DEVICE_ID, deviceID).commit();
        }
        return deviceID;
    }

    /**
     * The device: maker, brand, model, Android release and SDK level, and screen size and density.
     */
    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("manufacturer", Build.MANUFACTURER)
                    .put("brand", Build.BRAND)
                    .put("model", Build.MODEL)
                    .put("release", Build.VERSION.RELEASE)
                    .put("sdk", Build.VERSION.SDK_INT)
                    .put("screen_width", dm.widthPixels)
                    .put("screen_height", dm.heightPixels)
                    .put("density", dm.densityDpi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The app: package name, version name and version code.
     */
    public JSONObject getAppInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("package_name", context.getPackageName())
                    .put("version_name", getAppVersionName(context))
                    .put("version_code", getAppVersionCode(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * versionName of this package, or "" when the package manager does not know it.
     */
    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null && packageInfo.versionName != null ? packageInfo.versionName : "";
    }

    /**
     * versionCode of this package, or 0 when the package manager does not know it.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
