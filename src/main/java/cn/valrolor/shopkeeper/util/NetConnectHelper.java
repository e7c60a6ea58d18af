package cn.valrolor.shopkeeper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Questions about the active network connection.
 */
@SuppressWarnings("deprecation")
public class NetConnectHelper
{
    private NetConnectHelper()
    {
    }

    /**
     * True when there is an active network and it is connected. A null context (for example a
     * detached fragment's getActivity()) gives false.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the active, connected network is a mobile (cellular) one.
     */
    public static boolean isUnderMobileNetwork(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context)
    {
        if (context == null)
        {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
