/*
 * Backs the InterfacePref keys with the private SharedPreferences file "InterfacePref". Getters
 * wrap each key with its default, empty text for all but shopID, and edit() returns an editor
 * whose field methods chain so related values can be written together and applied once. The key
 * strings must match between getter and editor, or writes land under one name while reads use
 * another.
 */
package cn.valrolor.shopkeeper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class InterfacePref_
    extends SharedPreferencesHelper
{

    /**
     * The file name is fixed, so every instance built from any context of the app reads the same
     * store.
     */
    public InterfacePref_(Context context) {
        super(context.getSharedPreferences("InterfacePref", Context.MODE_PRIVATE));
    }

    /**
     * Returns a fresh editor; changes made through it reach the file only when applied.
     */
    public InterfacePrefEditor_ edit() {
        return new InterfacePrefEditor_(getSharedPreferences());
    }

    /**
     * An unset serverUrl reads as empty text.
     */
    public StringPrefField serverUrl() {
        return stringField("serverUrl", "");
    }

    public StringPrefField activationCode() {
        return stringField("activationCode", "");
    }

    public StringPrefField pinCode() {
        return stringField("pinCode", "");
    }

    /**
     * shopID is the only integer key here; 0 comes back when none has been stored.
     */
    public IntPrefField shopID() {
        return intField("shopID", 0);
    }

    public StringPrefField shopName() {
        return stringField("shopName", "");
    }

    public StringPrefField shopAddress() {
        return stringField("shopAddress", "");
    }

    public StringPrefField shopTel() {
        return stringField("shopTel", "");
    }

    public StringPrefField enterpriseID() {
        return stringField("enterpriseID", "");
    }

    public StringPrefField accountID() {
        return stringField("accountID", "");
    }

    public StringPrefField userTel() {
        return stringField("userTel", "");
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    /**
     * Balance is stored and read as text, so any arithmetic needs the caller to parse it.
     */
    public StringPrefField balance() {
        return stringField("balance", "");
    }

    /**
     * Field methods return this editor type, so calls chain, e.g.
     * edit().shopID().put(id).shopName().put(name).apply().
     */
    public static final class InterfacePrefEditor_
        extends EditorHelper<InterfacePrefEditor_>
    {


        InterfacePrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<InterfacePrefEditor_> serverUrl() {
            return stringField("serverUrl");
        }

        public StringPrefEditorField<InterfacePrefEditor_> activationCode() {
            return stringField("activationCode");
        }

        public StringPrefEditorField<InterfacePrefEditor_> pinCode() {
            return stringField("pinCode");
        }

        public IntPrefEditorField<InterfacePrefEditor_> shopID() {
            return intField("shopID");
        }

        public StringPrefEditorField<InterfacePrefEditor_> shopName() {
            return stringField("shopName");
        }

        public StringPrefEditorField<InterfacePrefEditor_> shopAddress() {
            return stringField("shopAddress");
        }

        public StringPrefEditorField<InterfacePrefEditor_> shopTel() {
            return stringField("shopTel");
        }

        public StringPrefEditorField<InterfacePrefEditor_> enterpriseID() {
            return stringField("enterpriseID");
        }

        public StringPrefEditorField<InterfacePrefEditor_> accountID() {
            return stringField("accountID");
        }

        public StringPrefEditorField<InterfacePrefEditor_> userTel() {
            return stringField("userTel");
        }

        public StringPrefEditorField<InterfacePrefEditor_> userName() {
            return stringField("userName");
        }

        public StringPrefEditorField<InterfacePrefEditor_> balance() {
            return stringField("balance");
        }
    }

}
