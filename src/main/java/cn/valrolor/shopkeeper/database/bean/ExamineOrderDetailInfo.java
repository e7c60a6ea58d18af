/*
 * Holds one line of an examination order: the material and its category, a delivered quantity and
 * an examined quantity, a price, an auto flag, a unit, creator data and a memo. JSON keys are
 * mapped to fields through annotations, and inherited parsing from JSON or a Cursor is narrowed to
 * this type. Parceling writes and reads the fields in one fixed order. Two beans are equal when
 * their id and the listed content fields match, and the hash depends on id alone. Setting created
 * converts the value through Formatter.parsePHPTime before storing it.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.BeanClass;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

@BeanClass
public class ExamineOrderDetailInfo extends BaseBean {
    /**
     * Local row identity, kept apart from id. It is parceled and printed, but equals and hashCode
     * ignore it.
     */
    @Identity
    private long _id;
    private long id;
    @JSON("examine_id")
    private long examineID;

    @JSON("category_name")
    private String categoryName;

    @JSON("category_code")
    private String categoryCode;

    @JSON("material_id")
    private int materialID;

    @JSON("material_code")
    private String materialCode;

    @JSON("material_name")
    private String materialName;

    @JSON("distribution_num")//配送数量
    private double distributionNum;

    @JSON("examine_num")
    private double examineNum;

    /**
     * Like unit, created and memo, this field has no annotation. Whether it is filled from JSON or
     * a cursor depends on BaseBean's default handling.
     */
    private double price;

    /**
     * isAuto reads this field and treats only the value 1 as true. It is left out of equals and
     * toString.
     */
    @JSON("auto_flg")
    private int autoFlg;

    private String unit;

    @JSON("created_id")
    private int createdID;

    /**
     * Stores the value after setCreated's conversion, not the raw input.
     */
    private String created;

    private String memo;


    public static final Parcelable.Creator<ExamineOrderDetailInfo> CREATOR = new Parcelable.Creator<ExamineOrderDetailInfo>() {
        @Override
        public ExamineOrderDetailInfo createFromParcel(Parcel source) {
            return new ExamineOrderDetailInfo(source);
        }

        @Override
        public ExamineOrderDetailInfo[] newArray(int size) {
            return new ExamineOrderDetailInfo[size];
        }
    };

    public ExamineOrderDetailInfo() {
    }

    /**
     * Reads in writeToParcel's exact order: three longs, then strings, ints and doubles
     * interleaved. A mismatch shifts every later read. created is assigned directly here without
     * going through setCreated, so the stored converted value passes through unchanged.
     */
    private ExamineOrderDetailInfo(Parcel source) {
        this._id = source.readLong();
        this.id = source.readLong();
        this.examineID = source.readLong();
        this.categoryName = ParcelUtils.readString(source);
        this.categoryCode = ParcelUtils.readString(source);
        this.materialID = source.readInt();
        this.materialCode = ParcelUtils.readString(source);
        this.materialName = ParcelUtils.readString(source);
        this.distributionNum = source.readDouble();
        this.examineNum = source.readDouble();
        this.price = source.readDouble();
        this.autoFlg = source.readInt();
        this.unit = ParcelUtils.readString(source);
        this.createdID = source.readInt();
        this.created = ParcelUtils.readString(source);
        this.memo = ParcelUtils.readString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor line for line.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeLong(this.id);
        dest.writeLong(this.examineID);
        ParcelUtils.writeString(dest, this.categoryName);
        ParcelUtils.writeString(dest, this.categoryCode);
        dest.writeInt(this.materialID);
        ParcelUtils.writeString(dest, this.materialCode);
        ParcelUtils.writeString(dest, this.materialName);
        dest.writeDouble(this.distributionNum);
        dest.writeDouble(this.examineNum);
        dest.writeDouble(this.price);
        dest.writeInt(this.autoFlg);
        ParcelUtils.writeString(dest, this.unit);
        dest.writeInt(this.createdID);
        ParcelUtils.writeString(dest, this.created);
        ParcelUtils.writeString(dest, this.memo);
    }

    /**
     * Built from id, which equals compares, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high half onto its low half. For id =
        // (1L << 32) | 5, the high half is 1 and the low half is 5, so the hash is 1 ^ 5 = 4.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        // Identity shortcut first. Otherwise the other object must be an ExamineOrderDetailInfo,
        // which also makes null unequal.
        boolean result = this == o;
        if (!result) {
            result = o instanceof ExamineOrderDetailInfo;
            if (result) {
                ExamineOrderDetailInfo lhs = (ExamineOrderDetailInfo) o;
                // Compares id, examineID, the material and category fields, both quantities,
                // price, createdID, created and memo. _id, autoFlg and unit are not compared.
                // Strings use TextUtils.equals, so two nulls match, and the doubles are compared
                // with ==.
                result = this.id == lhs.id &&
                        this.examineID == lhs.examineID &&
                        TextUtils.equals(this.categoryName, lhs.categoryName) &&
                        TextUtils.equals(this.categoryCode, lhs.categoryCode) &&
                        this.materialID == lhs.materialID &&
                        TextUtils.equals(this.materialCode, lhs.materialCode) &&
                        TextUtils.equals(this.materialName, lhs.materialName) &&
                        this.distributionNum == lhs.distributionNum &&
                        this.examineNum == lhs.examineNum &&
                        this.price == lhs.price &&
                        this.createdID == lhs.createdID &&
                        TextUtils.equals(this.created, lhs.created) &&
                        TextUtils.equals(this.memo, lhs.memo);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Starts with the full class name and lists the fields in brackets. autoFlg is not
        // included.
        StringBuilder builder = new StringBuilder(this.getClass().getName());
        builder.append("[")
                .append("_id=").append(this._id)
                .append("id=").append(this.id)
                .append(", examineID=").append(this.examineID)
                .append(", categoryName=").append(this.categoryName)
                .append(", categoryCode=").append(this.categoryCode)
                .append(", materialID=").append(this.materialID)
                .append(", materialCode=").append(this.materialCode)
                .append(", materialName=").append(this.materialName)
                .append(", distributionNum=").append(this.distributionNum)
                .append(", examineNum=").append(this.examineNum)
                .append(", price=").append(this.price)
                .append(", unit=").append(this.unit)
                .append(", createdID=").append(this.createdID)
                .append(", created=").append(this.created)
                .append(", memo=").append(this.memo)
                .append("]");
        return builder.toString();
    }

    /**
     * Overrides the BaseBean hook with null for every field.
     */
    @Override
    protected Cursor getFieldCursor(Field field) {
        return null;
    }

    /**
     * Casts BaseBean's annotation-driven parse result. The cast succeeds only if the base method
     * returns this type.
     */
    @Override
    public ExamineOrderDetailInfo parseJSON(JSONObject jsonObject) throws JSONException {
        return (ExamineOrderDetailInfo) super.parseJSON(jsonObject);
    }

    /**
     * Same narrowing as parseJSON, this time for a Cursor row.
     */
    @Override
    public ExamineOrderDetailInfo parseCursor(Cursor cursor) {
        return (ExamineOrderDetailInfo) super.parseCursor(cursor);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getExamineID() {
        return examineID;
    }

    public void setExamineID(long examineID) {
        this.examineID = examineID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public int getMaterialID() {
        return materialID;
    }

    public void setMaterialID(int materialID) {
        this.materialID = materialID;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public double getDistributionNum() {
        return distributionNum;
    }

    public void setDistributionNum(double distributionNum) {
        this.distributionNum = distributionNum;
    }

    public double getExamineNum() {
        return examineNum;
    }

    public void setExamineNum(double examineNum) {
        this.examineNum = examineNum;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getAutoFlg() {
        return autoFlg;
    }

    /**
     * Only the exact value 1 counts as auto. 0, 2 or -1 all give false.
     */
    public boolean isAuto() {
        return this.autoFlg == 1;
    }

    public void setAutoFlg(int autoFlg) {
        this.autoFlg = autoFlg;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getCreatedID() {
        return createdID;
    }

    public void setCreatedID(int createdID) {
        this.createdID = createdID;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        // Passes the input through Formatter.parsePHPTime, so getCreated returns the converted
        // form rather than the string passed in.
        this.created = Formatter.parsePHPTime(created);
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
