package cn.valrolor.shopkeeper.database.bean;

import android.os.Parcel;

import com.pridevel.BaseBean;

/**
 * 对帐详情: a line of an account (AccountInfo). It is registered with BaseBean in InitBeans; no
 * table, endpoint or screen uses it, so it has no fields.
 */
public class AccountDetailInfo extends BaseBean {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
