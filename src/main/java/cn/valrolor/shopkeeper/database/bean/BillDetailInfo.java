/*
 * Holds one bill detail line as a BaseBean that can travel through an Android Parcel: id, content,
 * quantity num, unit, price and bill_id. writeToParcel and the private Parcel constructor, reached
 * through CREATOR, move the seven fields in one fixed order. parseJSON and parseCursor reuse
 * BaseBean's parsing and only narrow the return type. equals requires id, content, num, unit,
 * price and bill_id to match, and hashCode is the id alone.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;
import com.pridevel.util.ParcelUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailInfo extends BaseBean {

    @Identity
    private long _id;
    @JSON("id")
    private int id;
    @JSON("content")
    private String content;
    @JSON("num")
    private double num;
    @JSON("unit")
    private String unit;
    @JSON("price")
    private double price;
    @JSON("bill_id")
    private int bill_id;

    /**
     * Leaves all fields at their defaults: 0, 0.0 and null.
     */
    public BillDetailInfo() {
    }

    public static final Parcelable.Creator<BillDetailInfo> CREATOR = new Creator<BillDetailInfo>() {

        @Override
        public BillDetailInfo createFromParcel(Parcel source) {
            return new BillDetailInfo(source);
        }

        @Override
        public BillDetailInfo[] newArray(int size) {
            return new BillDetailInfo[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: _id, id, content, num, unit, price, bill_id. A
     * change on one side must be mirrored on the other, or every later value is misread.
     */
    private BillDetailInfo(Parcel source) {
        this._id = source.readLong();
        this.id = source.readInt();
        this.content = ParcelUtils.readString(source);
        this.num = source.readDouble();
        this.unit = ParcelUtils.readString(source);
        this.price = source.readDouble();
        this.bill_id = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeInt(this.id);
        ParcelUtils.writeString(dest, this.content);
        dest.writeDouble(this.num);
        ParcelUtils.writeString(dest, this.unit);
        dest.writeDouble(this.price);
        dest.writeInt(this.bill_id);
    }

    /**
     * Built from id, which equals compares, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        // The hash is the numeric id itself: id 42 hashes to 42, and every bean still holding the
        // default id 0 lands in the same bucket.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillDetailInfo)) {
            return false;
        }
        BillDetailInfo lhs = (BillDetailInfo) o;
        // num and price compare with ==, so a computed 0.1 + 0.2 does not equal a stored 0.3; _id
        // is not compared.
        return this.id == lhs.id
                && TextUtils.equals(this.content, lhs.content)
                && this.num == lhs.num
                && TextUtils.equals(this.unit, lhs.unit)
                && this.price == lhs.price
                && this.bill_id == lhs.bill_id;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(getClass().getName())
                .append("[_id=").append(this._id)
                .append(", id=").append(this.id)
                .append(", content=").append(this.content)
                .append(", num=").append(this.num)
                .append(", unit=").append(this.unit)
                .append(", price=").append(this.price)
                .append(",bill_id=").append(this.bill_id)
                .append("]")
                .toString();
    }

    @Override
    public BillDetailInfo parseJSON(JSONObject object) throws JSONException {
        // The cast narrows BaseBean's result so callers get a BillDetailInfo without casting; a
        // null result passes through, and any other type would throw ClassCastException.
        return (BillDetailInfo) super.parseJSON(object);
    }

    @Override
    public BillDetailInfo parseCursor(Cursor c) {
        // Same narrowing as parseJSON, applied to a database Cursor row.
        return (BillDetailInfo) super.parseCursor(c);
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

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getNum() {
        return this.num;
    }

    public void setNum(double num) {
        this.num = num;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getBill_id() {
        return this.bill_id;
    }

    public void setBill_id(int bill_id) {
        this.bill_id = bill_id;
    }

}
