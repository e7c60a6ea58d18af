/*
 * Declares a preference store with no keys yet.
 */
package cn.valrolor.shopkeeper.pref;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface PushPref {

}
