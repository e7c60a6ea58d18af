/*
 * Wraps the private "SettingPref" SharedPreferences file as typed accessors. Each reader method on
 * the outer class pairs a key with a default and returns a field whose get reads that key. edit()
 * hands out a SettingPrefEditor_, whose methods of the same names stage writes on one editor until
 * EditorHelper's apply commits them. Readers and editor methods spell each key separately. If a
 * key string is changed on only one side, that side reads or writes a different entry, and the
 * reader falls back to its default.
 */
package cn.valrolor.shopkeeper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SettingPref_ extends SharedPreferencesHelper
{

    /**
     * Every instance opens the same named file in MODE_PRIVATE, so any Context of the app gives
     * the same stored values.
     */
    public SettingPref_(final Context context)
    {
        super(context.getSharedPreferences("SettingPref", Context.MODE_PRIVATE));
    }

    /**
     * Each call creates a fresh editor over the same preferences. Writes chained on it are only
     * staged until that editor's apply(), and an editor dropped without it leaves the stored
     * values as they were.
     */
    public SettingPrefEditor_ edit()
    {
        return new SettingPrefEditor_(getSharedPreferences());
    }

    public StringPrefField shopCustomName()
    {
        return stringField("shopCustomName", "");
    }

    public StringPrefField agentCustomName()
    {
        return stringField("agentCustomName", "");
    }
    
    public IntPrefField orderMethod()
    {
        return intField("orderMethod", 1);
    }

    /**
     * orderStart and orderEnd are plain strings whose defaults, "00:00" and "23:59", make an unset
     * pair span the whole day. Nothing here checks the format of a written value.
     */
    public StringPrefField orderStart()
    {
        return stringField("orderStart", "00:00");
    }

    public StringPrefField orderEnd()
    {
        return stringField("orderEnd", "23:59");
    }

    public BooleanPrefField showMaterialImage()
    {
        return booleanField("showMaterialImage", false);
    }

    public BooleanPrefField showPrice()
    {
        return booleanField("showPrice", false);
    }

    public BooleanPrefField showTotal()
    {
        return booleanField("showTotal", false);
    }

    /**
     * Both alert bounds default to 0, so until one is written min and max are equal.
     */
    public IntPrefField priceAlertMin()
    {
        return intField("priceAlertMin", 0);
    }

    public IntPrefField priceAlertMax()
    {
        return intField("priceAlertMax", 0);
    }

    public StringPrefField loadingPage()
    {
        return stringField("loadingPage", "");
    }

    public StringPrefField titleLogo()
    {
        return stringField("titleLogo", "");
    }

    public StringPrefField wechatAppId()
    {
        return stringField("wechatAppId", "");
    }

    public StringPrefField wechatAppSecret()
    {
        return stringField("wechatAppSecret", "");
    }

    public StringPrefField wechatMchId()
    {
        return stringField("wechatMchId", "");
    }

    public StringPrefField wechatAppKey()
    {
        return stringField("wechatAppKey", "");
    }

    public StringPrefField app_pay()
    {
        return stringField("app_pay", "");
    }

    public BooleanPrefField show_price_to_shop()
    {
        return booleanField("show_price_to_shop", false);
    }

    public BooleanPrefField order_detail_memo()
    {
        return booleanField("order_detail_memo", false);
    }

    /**
     * The editor type returned by edit(). EditorHelper's type parameter lets each field's put
     * return this editor again, so several writes can be chained before a single apply.
     */
    public static final class SettingPrefEditor_ extends EditorHelper<SettingPrefEditor_>
    {

        /**
         * Package-private, so editors are only obtained through edit(), which passes the same
         * preferences the reader fields use.
         */
        SettingPrefEditor_(final SharedPreferences sharedPreferences)
        {
            super(sharedPreferences);
        }

        /**
         * Each key below must match the string used by the reader method of the same name. Editor
         * fields carry no defaults because they only write.
         */
        public StringPrefEditorField<SettingPrefEditor_> shopCustomName()
        {
            return stringField("shopCustomName");
        }

        public StringPrefEditorField<SettingPrefEditor_> agentCustomName()
        {
            return stringField("agentCustomName");
        }

        public IntPrefEditorField<SettingPrefEditor_> orderMethod()
        {
            return intField("orderMethod");
        }

        public StringPrefEditorField<SettingPrefEditor_> orderStart()
        {
            return stringField("orderStart");
        }

        public StringPrefEditorField<SettingPrefEditor_> orderEnd()
        {
            return stringField("orderEnd");
        }

        public BooleanPrefEditorField<SettingPrefEditor_> showMaterialImage()
        {
            return booleanField("showMaterialImage");
        }

        public BooleanPrefEditorField<SettingPrefEditor_> showPrice()
        {
            return booleanField("showPrice");
        }

        public BooleanPrefEditorField<SettingPrefEditor_> showTotal()
        {
            return booleanField("showTotal");
        }

        public IntPrefEditorField<SettingPrefEditor_> priceAlertMin()
        {
            return intField("priceAlertMin");
        }

        public IntPrefEditorField<SettingPrefEditor_> priceAlertMax()
        {
            return intField("priceAlertMax");
        }

        public StringPrefEditorField<SettingPrefEditor_> loadingPage()
        {
            return stringField("loadingPage");
        }

        public StringPrefEditorField<SettingPrefEditor_> titleLogo()
        {
            return stringField("titleLogo");
        }

        public StringPrefEditorField<SettingPrefEditor_> wechatAppId()
        {
            return stringField("wechatAppId");
        }

        public StringPrefEditorField<SettingPrefEditor_> wechatAppSecret()
        {
            return stringField("wechatAppSecret");
        }

        public StringPrefEditorField<SettingPrefEditor_> wechatMchId()
        {
            return stringField("wechatMchId");
        }
        
        public StringPrefEditorField<SettingPrefEditor_> wechatAppKey()
        {
            return stringField("wechatAppKey");
        }

        public StringPrefEditorField<SettingPrefEditor_> app_pay()
        {
            return stringField("app_pay");
        }

        public BooleanPrefEditorField<SettingPrefEditor_> show_price_to_shop()
        {
            return booleanField("show_price_to_shop");
        }

        public BooleanPrefEditorField<SettingPrefEditor_> order_detail_memo()
        {
            // Last editor key; it pairs with the boolean reader order_detail_memo above, whose
            // default is false.
            return booleanField("order_detail_memo");
        }
    }
}
