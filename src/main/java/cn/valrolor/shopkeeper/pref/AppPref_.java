/*
 * Reads and writes the AppPref values in the private SharedPreferences file "AppPref". Each getter
 * pairs a key name with the same default as the interface, and edit() returns an editor whose
 * methods chain so several keys change in one apply. Keys are matched by string, so renaming one
 * in the getter but not the editor would split a value across two keys.
 */
package cn.valrolor.shopkeeper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPref_
    extends SharedPreferencesHelper
{

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public AppPref_(Context context) {
        super(context.getSharedPreferences("AppPref", Context.MODE_PRIVATE));
    }

    /**
     * A new editor per call; its changes reach the file only once applied.
     */
    public AppPrefEditor_ edit() {
        return new AppPrefEditor_(getSharedPreferences());
    }

    /**
     * Reading syncDate when unset yields the empty-string default.
     */
    public StringPrefField syncDate() {
        return stringField("syncDate", "");
    }

    public StringPrefField username() {
        return stringField("username", "");
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    /**
     * Time stamps are longs defaulting to 0, so 0 means no time has been recorded.
     */
    public LongPrefField rememberPasswordTime() {
        return longField("rememberPasswordTime", 0L);
    }

    public LongPrefField cachedOrderDetailTime() {
        return longField("cachedOrderDetailTime", 0L);
    }

    public LongPrefField lastSubmitOrderTime() {
        return longField("lastSubmitOrderTime", 0L);
    }

    public LongPrefField loginTime() {
        return longField("loginTime", 0L);
    }

    /**
     * The user ID reads as 0 when none is saved.
     */
    public IntPrefField loginUserID() {
        return intField("loginUserID", 0);
    }

    public StringPrefField loginUserName() {
        return stringField("loginUserName", "");
    }

    /**
     * Field methods return this same editor type, so calls chain, e.g.
     * edit().username().put(name).apply().
     */
    public static final class AppPrefEditor_
        extends EditorHelper<AppPrefEditor_>
    {


        AppPrefEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AppPrefEditor_> syncDate() {
            return stringField("syncDate");
        }

        public StringPrefEditorField<AppPrefEditor_> username() {
            return stringField("username");
        }

        public StringPrefEditorField<AppPrefEditor_> password() {
            return stringField("password");
        }

        public LongPrefEditorField<AppPrefEditor_> rememberPasswordTime() {
            return longField("rememberPasswordTime");
        }

        public LongPrefEditorField<AppPrefEditor_> cachedOrderDetailTime() {
            return longField("cachedOrderDetailTime");
        }

        public LongPrefEditorField<AppPrefEditor_> lastSubmitOrderTime() {
            return longField("lastSubmitOrderTime");
        }

        public LongPrefEditorField<AppPrefEditor_> loginTime() {
            return longField("loginTime");
        }

        public IntPrefEditorField<AppPrefEditor_> loginUserID() {
            return intField("loginUserID");
        }

        public StringPrefEditorField<AppPrefEditor_> loginUserName() {
            return stringField("loginUserName");
        }
    }

}
