/*
 * Holds one bill as a BaseBean that can travel through an Android Parcel: id, order and bill
 * codes, bill and object types, fee, received_fee, status and a delete flag. writeToParcel and the
 * private Parcel constructor, reached through CREATOR, move the ten fields in a fixed order that
 * differs from the declaration order. parseJSON and parseCursor defer to BaseBean and only narrow
 * the return type. isDeleted turns delete_flg into a boolean, and hashCode is the id alone, so
 * bills that are equal hash alike.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.BeanClass;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

@BeanClass
@JSON("Bill")
public class BillInfo extends BaseBean {

    /**
     * bill_type is declared first but parcelled after bill_code; declaration order has no effect
     * on the parcel layout.
     */
    @JSON("bill_type")
    private String bill_type;
    @Identity
    private long _id;
    private int id;
    @JSON("order_code")
    private String order_code;
    @JSON("bill_code")
    private String bill_code;
    @JSON("bill_obj_type")
    private String bill_obj_type;
    @JSON("fee")
    private double fee;
    @JSON("received_fee")
    private double received_fee;
    @JSON("status")
    private int status;
    @JSON("delete_flg")
    private int delete_flg;

    /**
     * Fields start at 0, 0.0 or null, so a new BillInfo reports isDeleted() as false.
     */
    public BillInfo() {
    }

    /**
     * Android finds this public static CREATOR to rebuild BillInfo from a Parcel; it delegates to
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<BillInfo> CREATOR = new Creator<BillInfo>() {

        @Override
        public BillInfo createFromParcel(Parcel source) {
            return new BillInfo(source);
        }

        @Override
        public BillInfo[] newArray(int size) {
            return new BillInfo[size];
        }
    };

    /**
     * Read order must match writeToParcel: _id, id, order_code, bill_code, bill_type,
     * bill_obj_type, fee, received_fee, status, delete_flg. Swapping the bill_code and bill_type
     * reads, for example, would silently exchange the two strings with no error.
     */
    private BillInfo(Parcel source) {
        this._id = source.readLong();
        this.id = source.readInt();
        this.order_code = ParcelUtils.readString(source);
        this.bill_code = ParcelUtils.readString(source);
        this.bill_type = ParcelUtils.readString(source);
        this.bill_obj_type = ParcelUtils.readString(source);
        this.fee = source.readDouble();
        this.received_fee = source.readDouble();
        this.status = source.readInt();
        this.delete_flg = source.readInt();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeInt(this.id);
        ParcelUtils.writeString(dest, this.order_code);
        ParcelUtils.writeString(dest, this.bill_code);
        ParcelUtils.writeString(dest, this.bill_type);
        ParcelUtils.writeString(dest, this.bill_obj_type);
        dest.writeDouble(this.fee);
        dest.writeDouble(this.received_fee);
        dest.writeInt(this.status);
        dest.writeInt(this.delete_flg);
    }

    /**
     * Built from id, which equals compares, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        // A bean with the default id 0 gets hash 0, as does every other such bean.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillInfo)) {
            return false;
        }
        BillInfo lhs = (BillInfo) o;
        // fee and received_fee compare exactly with ==. _id is not compared, so a copy loaded with
        // a different local _id can still be equal.
        return this.id == lhs.id
                && TextUtils.equals(this.order_code, lhs.order_code)
                && TextUtils.equals(this.bill_code, lhs.bill_code)
                && TextUtils.equals(this.bill_obj_type, lhs.bill_obj_type)
                && this.fee == lhs.fee
                && this.received_fee == lhs.received_fee
                && this.status == lhs.status
                && this.delete_flg == lhs.delete_flg;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(getClass().getName()).append("[")
                .append("_id=").append(this._id)
                .append(", id=").append(this.id)
                .append(", order_code=").append(this.order_code)
                .append(", bill_code=").append(this.bill_code)
                .append(", bill_obj_type=").append(this.bill_obj_type)
                .append(", fee=").append(this.fee)
                .append(", received_fee=").append(this.received_fee)
                .append(", status=").append(this.status)
                .append(", delete_flg").append(this.delete_flg).append("]")
                .toString();
    }

    @Override
    public BillInfo parseJSON(JSONObject object) throws JSONException {
        // Narrows BaseBean.parseJSON's result by a cast; null passes through, and a non-BillInfo
        // result would throw ClassCastException.
        return (BillInfo) super.parseJSON(object);
    }

    @Override
    public BillInfo parseCursor(Cursor c) {
        // Same narrowing, applied to a Cursor row.
        return (BillInfo) super.parseCursor(c);
    }

    @Override
    protected Cursor getFieldCursor(Field field) {
        return null;
    }

    /**
     * Only a delete_flg of exactly 1 counts as deleted; 0 and any other value, such as 2 or -1,
     * give false.
     */
    public boolean isDeleted() {
        return this.delete_flg == 1;
    }

    public long get_id() {
        return this._id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBill_code() {
        return this.bill_code;
    }

    public void setBill_code(String bill_code) {
        this.bill_code = bill_code;
    }

    public String getBill_type() {
        return this.bill_type;
    }

    public void setBill_type(String bill_type) {
        this.bill_type = bill_type;
    }

    public String getBill_obj_type() {
        return this.bill_obj_type;
    }

    public void setBill_obj_type(String bill_obj_type) {
        this.bill_obj_type = bill_obj_type;
    }

    public double getFee() {
        return this.fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getReceived_fee() {
        return this.received_fee;
    }

    public void setReceived_fee(double received_fee) {
        this.received_fee = received_fee;
    }

    public String getOrder_code() {
        return this.order_code;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDelete_flg() {
        return this.delete_flg;
    }

    public void setDelete_flg(int delete_flg) {
        this.delete_flg = delete_flg;
    }
}
