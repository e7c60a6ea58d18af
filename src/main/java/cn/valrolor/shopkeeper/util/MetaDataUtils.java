/*
 * Reads typed <meta-data> values declared in the manifest for the application, an Activity, a
 * Service or a BroadcastReceiver. Every method follows the same path. It asks PackageManager for
 * the component's info with GET_META_DATA and passes it through metaData(), so a missing block
 * becomes an empty Bundle. It then reads the key with the typed Bundle getter and its default, and
 * logs the result. A NameNotFoundException is printed and turned into the default, so callers get
 * the default instead of that exception.
 */
package cn.valrolor.shopkeeper.util;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helper methods to get the <meta-data> elements from the manifest.
 */
public class MetaDataUtils
{
    private static final String TAG = "MetaDataUtils";

    /**
     * The entry's <meta-data>, or an empty Bundle when it declares none (metaData is then null), so
     * that every lookup below gives defaultValue.
     */
    private static Bundle metaData(PackageItemInfo info)
    {
        return info.metaData != null ? info.metaData : Bundle.EMPTY;
    }

    /**
     * Reads from the <application> element, so any Context works. Bundle's typed getters give
     * defaultValue when the key holds a value of another type. A key whose android:value the
     * manifest stores as a number or boolean therefore reads as defaultValue here.
     */
    public static String getAppMetaDataString(Context context, String metadataName, String defaultValue)
    {
        String value;
        try
        {
            value = metaData(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA))
                    .getString(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the application-level key as a boolean; a value stored as a string is another type and
     * yields defaultValue.
     */
    public static boolean getAppMetaDataBoolean(Context context, String metadataName, boolean defaultValue)
    {
        boolean value;
        try
        {
            value = metaData(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA))
                    .getBoolean(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Integer counterpart of the application-level readers; a value stored as a float or a string
     * yields defaultValue.
     */
    public static int getAppMetaDataInt(Context context, String metadataName, int defaultValue)
    {
        int value;
        try
        {
            value = metaData(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA))
                    .getInt(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Looks up the meta-data of the Activity's own manifest entry through getComponentName(). Keys
     * declared only on <application> are not seen here and give defaultValue.
     */
    public static String getMetaDataString(Activity context, String metadataName, String defaultValue)
    {
        String value;
        try
        {
            value = metaData(context.getPackageManager()
                    .getActivityInfo(context.getComponentName(), PackageManager.GET_META_DATA))
                    .getString(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Boolean read from the Activity's own entry, under the same type rule as the application
     * readers.
     */
    public static boolean getMetaDataBoolean(Activity context, String metadataName, boolean defaultValue)
    {
        boolean value;
        try
        {
            value = metaData(context.getPackageManager()
                    .getActivityInfo(context.getComponentName(), PackageManager.GET_META_DATA))
                    .getBoolean(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    public static int getMetaDataInt(Activity context, String metadataName, int defaultValue)
    {
        int value;
        try
        {
            value = metaData(context.getPackageManager()
                    .getActivityInfo(context.getComponentName(), PackageManager.GET_META_DATA))
                    .getInt(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Service readers build a component name from the service's runtime class. A subclass that is
     * not itself declared in the manifest throws NameNotFoundException and gets defaultValue.
     */
    public static String getMetaDataString(Service context, String metadataName, String defaultValue)
    {
        String value;
        try
        {
            ComponentName component = new ComponentName(context, context.getClass());
            value = metaData(context.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA))
                    .getString(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Boolean version of the Service lookup above, with the same component-name rule.
     */
    public static boolean getMetaDataBoolean(Service context, String metadataName, boolean defaultValue)
    {
        boolean value;
        try
        {
            ComponentName component = new ComponentName(context, context.getClass());
            value = metaData(context.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA))
                    .getBoolean(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Integer version; like the others, it logs the resolved value, including a default.
     */
    public static int getMetaDataInt(Service context, String metadataName, int defaultValue)
    {
        int value;
        try
        {
            ComponentName component = new ComponentName(context, context.getClass());
            value = metaData(context.getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA))
                    .getInt(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A BroadcastReceiver is not a Context, so the caller supplies one for PackageManager and for
     * the package half of the ComponentName. The receiver's runtime class supplies the class half.
     */
    public static String getMetaDataString(Context context, BroadcastReceiver receiver, String metadataName,
            String defaultValue)
    {
        String value;
        try
        {
            ComponentName component = new ComponentName(context, receiver.getClass());
            value = metaData(context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA))
                    .getString(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Boolean read from the receiver's manifest entry, under the same component rule.
     */
    public static boolean getMetaDataBoolean(Context context, BroadcastReceiver receiver, String metadataName,
            boolean defaultValue)
    {
        boolean value;
        try
        {
            ComponentName component = new ComponentName(context, receiver.getClass());
            value = metaData(context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA))
                    .getBoolean(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Integer read from the receiver's entry. A receiver registered only in code has no manifest
     * entry, so the lookup fails and defaultValue comes back.
     */
    public static int getMetaDataInt(Context context, BroadcastReceiver receiver, String metadataName, int defaultValue)
    {
        int value;
        try
        {
            ComponentName component = new ComponentName(context, receiver.getClass());
            value = metaData(context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA))
                    .getInt(metadataName, defaultValue);
            com.pridevel.util.Log.d(TAG, metadataName + " : " + value);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

}
