/*
 * Backs the HelpPref keys with the private SharedPreferences file "HelpPref"; getters return
 * wrappers carrying the interface defaults and edit() returns a chaining editor. Both sides name
 * keys by string, which must match between getter and editor.
 */
package cn.valrolor.shopkeeper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class HelpPref_
    extends SharedPreferencesHelper
{

    public HelpPref_(Context context) {
        super(context.getSharedPreferences("HelpPref", Context.MODE_PRIVATE));
    }

    public HelpPrefEditor_ edit() {
        return new HelpPrefEditor_(getSharedPreferences());
    }

    public StringPrefField instruction() {
        return stringField("instruction", "");
    }

    public StringPrefField orderRule() {
        return stringField("orderRule", "");
    }

    public StringPrefField contact() {
        return stringField("contact", "");
    }

    /**
     * Unset collect reads as "[]", the text of an empty JSON array, unlike the other keys here
     * whose default is empty text.
     */
    public StringPrefField collect() {
        return stringField("collect", "[]");
    }

    /**
     * Each field method returns this editor type so several keys can be set in one chain before
     * applying.
     */
    public static final class HelpPrefEditor_
        extends EditorHelper<HelpPrefEditor_>
    {


        HelpPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<HelpPrefEditor_> instruction() {
            return stringField("instruction");
        }

        public StringPrefEditorField<HelpPrefEditor_> orderRule() {
            return stringField("orderRule");
        }

        public StringPrefEditorField<HelpPrefEditor_> contact() {
            return stringField("contact");
        }

        public StringPrefEditorField<HelpPrefEditor_> collect() {
            return stringField("collect");
        }
    }

}
