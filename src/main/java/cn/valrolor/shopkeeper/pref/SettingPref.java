/*
 * Declares display, ordering and payment settings with their defaults: flags off, text empty,
 * orderMethod 1 and both price alert bounds 0.
 */
package cn.valrolor.shopkeeper.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface SettingPref {
    @DefaultString("")
    String shopCustomName();

    @DefaultString("")
    String agentCustomName();

    @DefaultBoolean(false)
    boolean showMaterialImage();

    @DefaultBoolean(false)
    boolean showPrice();

    @DefaultBoolean(false)
    boolean showTotal();

    @DefaultString("")
    String titleLogo();

    @DefaultInt(1)
    int orderMethod();

    /**
     * Times are kept as "HH:mm" text; the defaults 00:00 and 23:59 span a whole day.
     */
    @DefaultString("00:00")
    String orderStart();

    @DefaultString("23:59")
    String orderEnd();

    @DefaultInt(0)
    int priceAlertMin();

    @DefaultInt(0)
    int priceAlertMax();

    /**
     * Unlike the camel-case keys, order_detail_memo, show_price_to_shop and app_pay use
     * underscores, and those exact strings are the stored key names.
     */
    @DefaultBoolean(false)
    boolean order_detail_memo();

    @DefaultBoolean(false)
    boolean show_price_to_shop();

    @DefaultString("")
    String app_pay();

    @DefaultString("")
    String loadingPage();

    @DefaultString("")
    String wechatAppId();

    @DefaultString("")
    String wechatMchId();

    @DefaultString("")
    String wechatAppKey();

    @DefaultString("")
    String wechatAppSecret();

}
