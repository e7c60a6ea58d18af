package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pridevel.BaseBean;
import com.pridevel.annotation.BeanClass;
import com.pridevel.annotation.Identity;

import java.lang.reflect.Field;

/**
 * 对帐详情: a line of an account (AccountInfo). It is registered with BaseBean in InitBeans; no
 * table, endpoint or screen uses it, so it carries only its local key.
 */
@BeanClass
public class AccountDetailInfo extends BaseBean {

    @Identity
    private long _id;

    public AccountDetailInfo() {
    }

    public static final Parcelable.Creator<AccountDetailInfo> CREATOR = new Creator<AccountDetailInfo>() {

        @Override
        public AccountDetailInfo createFromParcel(Parcel source) {
            return new AccountDetailInfo(source);
        }

        @Override
        public AccountDetailInfo[] newArray(int size) {
            return new AccountDetailInfo[size];
        }
    };

    private AccountDetailInfo(Parcel source) {
        this._id = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
    }

    /**
     * Always throws, like AccountInfo, so an AccountDetailInfo cannot be a HashMap key or a
     * HashSet element.
     */
    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[_id=" + this._id + "]";
    }

    @Override
    protected Cursor getFieldCursor(Field field) {
        return null;
    }

    public long get_id() {
        return this._id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }
}
