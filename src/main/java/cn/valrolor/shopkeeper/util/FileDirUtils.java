package cn.valrolor.shopkeeper.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 文件夹工具
 */
public class FileDirUtils
{

    public static final String getBaseDir(Context context)
    {
        // Falls back to "/BellatorShopKeeper/" when the manifest has no "base_dir" meta-data. Every
        // other local directory here is built under this value.
        return MetaDataUtils.getAppMetaDataString(context, "base_dir", "/BellatorShopKeeper/");
    }

    /**
     * 更新目录
     * 
     * @param context
     * @return
     */
    public static String getUpdateDir(Context context)
    {
        return getBaseDir(context) + "update/";
    }

    /**
     * 临时文件目录
     * 
     * @param context
     * @return
     */
    public static String getTempDir(Context context)
    {
        return getBaseDir(context) + ".Temp/";
    }

    /**
     * 临时保存的图片名
     * 
     * @param context
     * @return
     */
    public static String getTempImagePath(Context context)
    {
        // Returns a format pattern, not a usable path. Callers must fill %1$d with an integer,
        // e.g. 3 gives ".../.Temp/upload_photo_3.jpg".
        return getTempDir(context) + "upload_photo_%1$d.jpg";
    }

    public static String getRemoteHelpDir(Context context)
    {
        String remoteHelpSubDir = MetaDataUtils.getAppMetaDataString(context, "remote_help_sub_dir", "");
        if (TextUtils.isEmpty(remoteHelpSubDir))
        {
            return "/help/";
        }
        else
        {
            return "/help/" + remoteHelpSubDir + "/";
        }
    }

    /**
     * Glide的缓存目录。
     * 
     * @param context
     * @return
     */
    public static String getGlideCacheDir(Context context)
    {
        return getBaseDir(context) + ".GlideCache/";
    }

}
