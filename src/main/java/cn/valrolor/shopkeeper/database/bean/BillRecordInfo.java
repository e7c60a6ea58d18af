/*
 * Holds one bill record as a BaseBean that can travel through an Android Parcel: id,
 * bill_record_code, bill_id, pay_type, price and opt_time. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, carry the seven fields in one order shared by both.
 * parseJSON and parseCursor reuse BaseBean's parsing and cast the result to BillRecordInfo.
 * hashCode returns id, which equals also requires to match, so equal records hash alike.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class BillRecordInfo extends BaseBean {

    @Identity
    private long _id;
    @JSON("id")
    private int id;
    @JSON("bill_record_code")
    private String bill_record_code;
    @JSON("bill_id")
    private int bill_id;
    @JSON("pay_type")
    private String pay_type;
    @JSON("price")
    private double price;
    @JSON("opt_time")
    private String opt_time;

    /**
     * Public no-argument constructor; fields start at 0, 0.0 or null.
     */
    public BillRecordInfo() {
    }

    /**
     * Android reads this public static CREATOR field to unmarshal BillRecordInfo; newArray returns
     * an array of nulls of the given size.
     */
    public static final Parcelable.Creator<BillRecordInfo> CREATOR = new Creator<BillRecordInfo>() {

        @Override
        public BillRecordInfo createFromParcel(Parcel source) {
            return new BillRecordInfo(source);
        }

        @Override
        public BillRecordInfo[] newArray(int size) {
            return new BillRecordInfo[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field: _id, id, bill_record_code, bill_id, pay_type, price,
     * opt_time. opt_time is a String, so it round-trips as text with no date parsing.
     */
    private BillRecordInfo(Parcel source) {
        this._id = source.readLong();
        this.id = source.readInt();
        this.bill_record_code = ParcelUtils.readString(source);
        this.bill_id = source.readInt();
        this.pay_type = ParcelUtils.readString(source);
        this.price = source.readDouble();
        this.opt_time = ParcelUtils.readString(source);
    }

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeInt(this.id);
        ParcelUtils.writeString(dest, this.bill_record_code);
        dest.writeInt(this.bill_id);
        ParcelUtils.writeString(dest, this.pay_type);
        dest.writeDouble(this.price);
        ParcelUtils.writeString(dest, this.opt_time);
    }

    /**
     * Built from id, which equals compares, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        // Records with the same id but a different price or pay_type share a hash yet are unequal;
        // hash-based collections separate them through equals.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillRecordInfo)) {
            return false;
        }
        BillRecordInfo lhs = (BillRecordInfo) o;
        // price compares with ==, so amounts must be exactly equal, with 0.0 and -0.0 counting as
        // equal; _id is not compared.
        return this.id == lhs.id
                && TextUtils.equals(this.bill_record_code, lhs.bill_record_code)
                && this.bill_id == lhs.bill_id
                && TextUtils.equals(this.pay_type, lhs.pay_type)
                && this.price == lhs.price
                && TextUtils.equals(this.opt_time, lhs.opt_time);
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(getClass().getName()).append("[")
                .append("_id=").append(this._id)
                .append(", id=").append(this.id)
                .append(", bill_record_code=").append(this.bill_record_code)
                .append(", bill_id=").append(this.bill_id)
                .append(", pay_type=").append(this.pay_type)
                .append(", price=").append(this.price)
                .append(", opt_time").append(this.opt_time).append("]")
                .toString();
    }

    @Override
    public BillRecordInfo parseJSON(JSONObject object) throws JSONException {
        // The cast gives callers a BillRecordInfo directly; a null result passes through
        // unchanged, and any other type throws ClassCastException.
        return (BillRecordInfo) super.parseJSON(object);
    }

    @Override
    public BillRecordInfo parseCursor(Cursor c) {
        // Same narrowing, applied to a Cursor row.
        return (BillRecordInfo) super.parseCursor(c);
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

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBill_record_code() {
        return this.bill_record_code;
    }

    public void setBill_record_code(String bill_record_code) {
        this.bill_record_code = bill_record_code;
    }

    public int getBill_id() {
        return this.bill_id;
    }

    public void setBill_id(int bill_id) {
        this.bill_id = bill_id;
    }

    public String getPay_type() {
        return this.pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getOpt_time() {
        return this.opt_time;
    }

    public void setOpt_time(String opt_time) {
        this.opt_time = opt_time;
    }

}
