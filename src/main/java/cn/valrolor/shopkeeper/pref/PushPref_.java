/*
 * Opens the private SharedPreferences file "PushPref" and offers an editor for it; with no keys
 * declared, neither side has field methods, so values can only be reached through the underlying
 * SharedPreferences.
 */
package cn.valrolor.shopkeeper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class PushPref_
    extends SharedPreferencesHelper
{

    public PushPref_(Context context) {
        super(context.getSharedPreferences("PushPref", Context.MODE_PRIVATE));
    }

    public PushPrefEditor_ edit() {
        return new PushPrefEditor_(getSharedPreferences());
    }

    public static final class PushPrefEditor_
        extends EditorHelper<PushPrefEditor_>
    {


        PushPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }
    }

}
