/*
 * Declares the login, credential and sync keys of one preference store, each with the value
 * returned while nothing is stored: empty text for strings, 0 for the time stamps and for the user
 * ID.
 */
package cn.valrolor.shopkeeper.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface AppPref {
    @DefaultString("")
    String syncDate(); // 同步时间

    @DefaultString("")
    String username();

    @DefaultString("")
    String password();

    @DefaultLong(0L)
    long rememberPasswordTime(); // 记住密码时间

    @DefaultLong(0L)
    long cachedOrderDetailTime(); // 缓存订单明细时间

    @DefaultLong(0L)
    long lastSubmitOrderTime(); // 下单前上次提交订单时间

    @DefaultLong(0L)
    long loginTime(); // 记录登录时间

    @DefaultInt(0)
    int loginUserID();
    @DefaultString("")
    String loginUserName();
}
