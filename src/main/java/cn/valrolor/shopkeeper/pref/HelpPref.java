/*
 * Declares text keys for help content plus a collect list whose "[]" default is an empty JSON
 * array, so it parses even before anything is saved.
 */
package cn.valrolor.shopkeeper.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface HelpPref {
    @DefaultString("")
    String instruction();

    @DefaultString("")
    String orderRule();

    @DefaultString("")
    String contact();

    @DefaultString("[]")
    String collect();
}
