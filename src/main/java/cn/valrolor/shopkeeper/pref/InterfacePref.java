/*
 * Declares the server address, activation codes and shop and account details, each defaulting to
 * empty text except shopID, which defaults to 0. Balance is kept as text, not a number.
 */
package cn.valrolor.shopkeeper.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface InterfacePref {
    @DefaultString("")
    String serverUrl();

    @DefaultString("")
    String activationCode();

    @DefaultString("")
    String pinCode();

    @DefaultInt(0)
    int shopID();

    @DefaultString("")
    String shopName();

    @DefaultString("")
    String shopAddress();

    @DefaultString("")
    String shopTel();

    @DefaultString("")
    String enterpriseID();

    @DefaultString("")
    String accountID();

    @DefaultString("")
    String userTel();

    @DefaultString("")
    String userName();

    @DefaultString("")
    String balance();
}
