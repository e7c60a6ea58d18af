/*
 * Holds one product (商品) record as a BaseBean that is filled from a JSON object or a database
 * cursor and can be sent between Android components as a Parcelable. The class-level @JSON carries
 * the name Material, and the field-level @JSON and @Database annotations map values to JSON keys
 * or columns. parseJSON and parseCursor hand the work to BaseBean and only narrow the return type.
 * The Parcel constructor and writeToParcel share one fixed field order, and equals and hashCode
 * both rest on the integer id.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.BeanClass;
import com.pridevel.annotation.Database;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品表对应bean，以及JSON对应bean
 */
@BeanClass
@JSON("Material")
public class MaterialInfo extends BaseBean {
    /**
     * Product id from the JSON key material_id; unlike _id it feeds equals and hashCode.
     */
    @JSON("material_id")
    private int id;//ID
    @JSON("material_code")
    private String materialCode;//商品编码
    @JSON("material_name")
    private String materialName;//商品名称
    @JSON("category_code")
    private String categoryCode;//类别编码
    @JSON("category_name")
    private String categoryName;//类别名称
    @JSON("material_img")
    private String materialImg;//商品图片
    private String pinyin;//拼音
    @JSON("material_sname")
    private String materialShortName;//缩写
    private String barcode;//条码
    @JSON("unit")
    @Database("unitOrder")
    private String unit;//单位(数据库列名为unitOrder)
    /**
     * Prices and quantities are doubles compared with == in equals, so 0.0 and -0.0 match, while a
     * NaN in two separate beans never matches.
     */
    @JSON("supply_price")
    private double supplyPrice;//供货价
    private double multiple;//倍数
    @JSON("hide_flg")
    private int hideFlg;//是否隐藏
    @JSON("min_num")
    private double minNum;//起订量
    @JSON("unit_comment")
    private String unitComment;//单位说明
    @JSON("comment")
    private String comment;//商品说明
    @JSON("standard_name")
    private String standardName;//规格
    @JSON("production_place")
    private String productionPlace;//产地
    @Identity
    private long _id;
    /**
     * Mapped to the JSON key thumbnail; it is the last field written to and read from a Parcel.
     */
    @JSON("thumbnail")
    private String thumbnail;

    public MaterialInfo() {

    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getMaterialImg() {
        return materialImg;
    }

    public void setMaterialImg(String materialImg) {
        this.materialImg = materialImg;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getMaterialShortName() {
        return materialShortName;
    }

    public void setMaterialShortName(String materialShortName) {
        this.materialShortName = materialShortName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * The parameter is named unitName but it fills unit.
     */
    public void setUnit(String unitName) {
        this.unit = unitName;
    }

    public double getSupplyPrice() {
        return supplyPrice;
    }

    public void setSupplyPrice(double supplyPrice) {
        this.supplyPrice = supplyPrice;
    }

    public double getMultiple() {
        return multiple;
    }

    public void setMultiple(double multiple) {
        this.multiple = multiple;
    }

    public int getHideFlg() {
        return hideFlg;
    }

    public void setHideFlg(int hideFlg) {
        this.hideFlg = hideFlg;
    }

    public double getMinNum() {
        return minNum;
    }

    public void setMinNum(double minNum) {
        this.minNum = minNum;
    }

    public String getUnitComment() {
        return unitComment;
    }

    public void setUnitComment(String unitComment) {
        this.unitComment = unitComment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public String getProductionPlace() {
        return productionPlace;
    }

    public void setProductionPlace(String productionPlace) {
        this.productionPlace = productionPlace;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Built from id, which equals compares, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        // Returns id unchanged, so material_id 42 hashes to 42 and beans with distinct ids never
        // share a hash.
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof MaterialInfo)) return false;

        MaterialInfo lhs = (MaterialInfo) o;
        // Checks id first, so beans for different products fail before the string comparisons;
        // TextUtils.equals lets a null string match another null.
        return id == lhs.id
                && TextUtils.equals(materialCode, lhs.materialCode)
                && TextUtils.equals(materialName, lhs.materialName)
                && TextUtils.equals(categoryCode, lhs.categoryCode)
                && TextUtils.equals(categoryName, lhs.categoryName)
                && TextUtils.equals(materialImg, lhs.materialImg)
                && TextUtils.equals(pinyin, lhs.pinyin)
                && TextUtils.equals(materialShortName, lhs.materialShortName)
                && TextUtils.equals(barcode, lhs.barcode)
                && TextUtils.equals(unit, lhs.unit)
                && supplyPrice == lhs.supplyPrice
                && multiple == lhs.multiple
                && hideFlg == lhs.hideFlg
                && minNum == lhs.minNum
                && TextUtils.equals(unitComment, lhs.unitComment)
                && TextUtils.equals(comment, lhs.comment)
                && TextUtils.equals(standardName, lhs.standardName)
                && TextUtils.equals(productionPlace, lhs.productionPlace)
                && TextUtils.equals(thumbnail, lhs.thumbnail);
    }

    @Override
    public String toString() {
        // Debug text with the class name and name=value pairs; null strings print as null.
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName());
        sb.append("[");
        sb.append("_id=" + _id);
        sb.append(", id=" + id);
        sb.append(", materialCode=" + materialCode);
        sb.append(", materialName=" + materialName);
        sb.append(", categoryCode=" + categoryCode);
        sb.append(", categoryName=" + categoryName);
        sb.append(", materialImg=" + materialImg);
        sb.append(", pinyin=" + pinyin);
        sb.append(", materialShortName=" + materialShortName);
        sb.append(", unit=" + unit);
        sb.append(", supplyPrice=" + supplyPrice);
        sb.append(", multiple=" + multiple);
        sb.append(", hideFlg=" + hideFlg);
        sb.append(", minNum=" + minNum);
        sb.append(", unitComment=" + unitComment);
        sb.append(", comment=" + comment);
        sb.append(", standardName=" + standardName);
        sb.append(", productionPlace=" + productionPlace);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Reads in exactly the order writeToParcel writes: _id as a long, id as an int, nine strings,
     * two doubles, the int hideFlg, one more double, then five strings; any mismatch in type or
     * order shifts every later read.
     */
    private MaterialInfo(Parcel in) {
        _id = in.readLong();
        id = in.readInt();
        materialCode = ParcelUtils.readString(in);
        materialName = ParcelUtils.readString(in);
        categoryCode = ParcelUtils.readString(in);
        categoryName = ParcelUtils.readString(in);
        materialImg = ParcelUtils.readString(in);
        pinyin = ParcelUtils.readString(in);
        materialShortName = ParcelUtils.readString(in);
        barcode = ParcelUtils.readString(in);
        unit = ParcelUtils.readString(in);
        supplyPrice = in.readDouble();
        multiple = in.readDouble();
        hideFlg = in.readInt();
        minNum = in.readDouble();
        unitComment = ParcelUtils.readString(in);
        comment = ParcelUtils.readString(in);
        standardName = ParcelUtils.readString(in);
        productionPlace = ParcelUtils.readString(in);
        thumbnail = ParcelUtils.readString(in);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field, including id written with writeInt
        // to match readInt.
        dest.writeLong(_id);
        dest.writeInt(id);
        ParcelUtils.writeString(dest, materialCode);
        ParcelUtils.writeString(dest, materialName);
        ParcelUtils.writeString(dest, categoryCode);
        ParcelUtils.writeString(dest, categoryName);
        ParcelUtils.writeString(dest, materialImg);
        ParcelUtils.writeString(dest, pinyin);
        ParcelUtils.writeString(dest, materialShortName);
        ParcelUtils.writeString(dest, barcode);
        ParcelUtils.writeString(dest, unit);
        dest.writeDouble(supplyPrice);
        dest.writeDouble(multiple);
        dest.writeInt(hideFlg);
        dest.writeDouble(minNum);
        ParcelUtils.writeString(dest, unitComment);
        ParcelUtils.writeString(dest, comment);
        ParcelUtils.writeString(dest, standardName);
        ParcelUtils.writeString(dest, productionPlace);
        ParcelUtils.writeString(dest, thumbnail);
    }

    /**
     * Android uses this to rebuild parcelled beans through the private constructor; newArray
     * returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<MaterialInfo> CREATOR = new Parcelable.Creator<MaterialInfo>() {
        @Override
        public MaterialInfo createFromParcel(Parcel in) {
            return new MaterialInfo(in);
        }

        @Override
        public MaterialInfo[] newArray(int size) {
            return new MaterialInfo[size];
        }
    };

    @Override
    protected Cursor getFieldCursor(Field field) {
        // Returns null whatever field is asked for.
        return null;
    }

    @Override
    public MaterialInfo parseJSON(JSONObject jsonObject) throws JSONException {
        // BaseBean fills the fields from the JSON; the cast only narrows the type so callers need
        // no cast of their own.
        return (MaterialInfo) super.parseJSON(jsonObject);
    }

    @Override
    public MaterialInfo parseCursor(Cursor cursor) {
        // Same narrowing for a bean read from a cursor row.
        return (MaterialInfo) super.parseCursor(cursor);
    }
}
