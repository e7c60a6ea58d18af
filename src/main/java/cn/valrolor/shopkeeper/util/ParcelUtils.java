package cn.valrolor.shopkeeper.util;

/**
 * The app's name for com.pridevel.util.ParcelUtils. Both names give the same encoding, so a bean
 * may read with one and write with the other.
 */
public class ParcelUtils extends com.pridevel.util.ParcelUtils {
}
