/*
 * Caches the default display's size and density in static fields, so other code can read them and
 * convert between pixels and dp without a Context. init must run first; until then every value is
 * 0.
 */
package cn.valrolor.shopkeeper.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils
{
    private static int screenWidth;
    private static int screenHeight;
    private static float density;
    private static int densityDpi;
    
    public static void init(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
    }

    public static int getScreenWidth()
    {
        return screenWidth;
    }

    /**
     * The setters overwrite the cached values, and a later init call replaces them again.
     */
    public static void setScreenWidth(int screenWidth)
    {
        ScreenUtils.screenWidth = screenWidth;
    }

    public static int getScreenHeight()
    {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight)
    {
        ScreenUtils.screenHeight = screenHeight;
    }

    public static float getDensity()
    {
        return density;
    }

    public static void setDensity(float density)
    {
        ScreenUtils.density = density;
    }

    public static int getDensityDpi()
    {
        return densityDpi;
    }

    public static void setDensityDpi(int densityDpi)
    {
        ScreenUtils.densityDpi = densityDpi;
    }
    
    public static int getScreenWidthAsDp()
    {
        return (int) (screenWidth / density);
    }
    
    public static int getScreenHeightAsDp()
    {
        return (int) (screenHeight / density);
    }
    
    /**
     * Conversions divide or multiply by density and truncate toward zero: at density 1.5,
     * DpToPix(15) is 22 and PixToDp(1080) is 720.
     */
    public static int PixToDp(int pix)
    {
        return (int) (pix / density);
    }
    
    public static int DpToPix(int dp)
    {
        return (int) (dp * density);
    }
    
    /**
     * Returns the same cached value as getScreenHeight.
     */
    public static int getScreenHeightAsPix()
    {
        return screenHeight;
    }


}
