/*
 * Holds one inspection order (验货单) as a BaseBean that can be filled from a JSON object or a
 * database cursor and passed between Android components as a Parcelable. Field annotations tie
 * most values to their JSON keys, and @Identity marks _id, which is kept apart from id. parseJSON
 * and parseCursor hand the work to BaseBean and only narrow the return type. The Parcel
 * constructor and writeToParcel must keep the same field order. The two date setters run their
 * input through Formatter.parsePHPTime, so stored dates can differ from the strings passed in.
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

/**
 * 验货单数据库对应bean，以及JSON对应bean
 */
@BeanClass
public class ExamineOrderInfo extends BaseBean {

    public static final int STATUS_NEW = 0;//未处理
    public static final int STATUS_FINISHED = 1;//已处理完成

    @JSON("order_code")
    private String orderCode;//订单编号
    private String memo;//备注
    @JSON("examine_code")
    private String examineCode;//验货单编号
    @JSON("distributions_code")
    private String distributionsCode;//配送编号
    @JSON("logistics_code")
    private String logisticsCode;
    @JSON("logistics_name")
    private String logisticsName;
    private String created;//创建时间
    private String modified;//更新时间
    @JSON("examine_user_id")
    private int examineUserID;//验货用户ID
    @JSON("distributions_user_id")
    private int distributionsUserID;//配送用户ID
    @JSON("shop_user_id")
    private int shopUserID;//商铺用户ID
    @JSON("shop_user_name")
    private String shopUserName;//商铺用户名
    @JSON("distributions_user_name")
    private String distributionsUserName;//配送用户名
    @JSON("examine_user_name")
    private String examineUserName;//验货用户名
    @JSON("created_id")
    private int createdID;//创建用户ID
    @JSON("modified_id")
    private int modifiedID;//更新用户ID
    /**
     * Mapped to the JSON key is_examined; isExamined compares it with STATUS_FINISHED, so any
     * value other than 1, not only STATUS_NEW, counts as not examined.
     */
    @JSON("is_examined")
    private int status;//验货单状态
    /**
     * equals and hashCode use this id, while _id below is never compared, so two beans that differ
     * only in _id are equal and hash alike.
     */
    private long id;
    @Identity
    private long _id;


    public ExamineOrderInfo() {
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getDistributionsCode() {
        return distributionsCode;
    }

    public void setDistributionsCode(String distributionsCode) {
        this.distributionsCode = distributionsCode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExamineCode() {
        return examineCode;
    }

    public void setExamineCode(String examineCode) {
        this.examineCode = examineCode;
    }

    public int getShopUserID() {
        return shopUserID;
    }

    public void setShopUserID(int shopUserID) {
        this.shopUserID = shopUserID;
    }

    public String getShopUserName() {
        return shopUserName;
    }

    public void setShopUserName(String shopUserName) {
        this.shopUserName = shopUserName;
    }

    public int getDistributionsUserID() {
        return distributionsUserID;
    }

    public void setDistributionsUserID(int distributionsUserID) {
        this.distributionsUserID = distributionsUserID;
    }

    public String getDistributionsUserName() {
        return distributionsUserName;
    }

    public void setDistributionsUserName(String distributionsUserName) {
        this.distributionsUserName = distributionsUserName;
    }

    public int getExamineUserID() {
        return examineUserID;
    }

    public void setExamineUserID(int examineUserID) {
        this.examineUserID = examineUserID;
    }

    public String getExamineUserName() {
        return examineUserName;
    }

    public void setExamineUserName(String examineUserName) {
        this.examineUserName = examineUserName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public void setLogisticsCode(String logisticsCode) {
        this.logisticsCode = logisticsCode;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public void setLogisticsName(String logisticsName) {
        this.logisticsName = logisticsName;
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
        // Stores what Formatter.parsePHPTime returns, not the raw string, so getCreated may not
        // give back what was passed in; the Parcel constructor assigns created directly, so a
        // parcelled copy keeps the converted value instead of converting it a second time.
        this.created = Formatter.parsePHPTime(created);
    }


    public int getStatus() {
        return status;
    }

    public boolean isExamined() {
        // Only status 1 gives true; 0, negative or any other value gives false.
        return status == ExamineOrderInfo.STATUS_FINISHED;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getModifiedID() {
        return modifiedID;
    }

    public void setModifiedID(int modifiedID) {
        this.modifiedID = modifiedID;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        // Converted through Formatter.parsePHPTime in the same way as setCreated.
        this.modified = Formatter.parsePHPTime(modified);
    }

    /**
     * Built from id, which equals compares, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high half into its low half: id 4294967298
        // (high word 1, low word 2) hashes to 1 ^ 2 = 3, and small non-negative ids hash to
        // themselves.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false without reaching the field
        // checks.
        if (!(o instanceof ExamineOrderInfo)) return false;

        ExamineOrderInfo lhs = (ExamineOrderInfo) o;
        // TextUtils.equals treats two nulls as equal, so text fields missing on both sides still
        // match; every field but _id is compared, so a difference in any of them makes two copies
        // unequal.
        return TextUtils.equals(orderCode, lhs.orderCode)
                && TextUtils.equals(distributionsCode, lhs.distributionsCode)
                && id == lhs.id
                && TextUtils.equals(examineCode, lhs.examineCode)
                && shopUserID == lhs.shopUserID
                && TextUtils.equals(shopUserName, lhs.shopUserName)
                && distributionsUserID == lhs.distributionsUserID
                && TextUtils.equals(distributionsUserName, lhs.distributionsUserName)
                && examineUserID == lhs.examineUserID
                && TextUtils.equals(examineUserName, lhs.examineUserName)
                && TextUtils.equals(memo, lhs.memo)
                && TextUtils.equals(logisticsCode, lhs.logisticsCode)
                && TextUtils.equals(logisticsName, lhs.logisticsName)
                && createdID == lhs.createdID
                && TextUtils.equals(created, lhs.created)
                && status == lhs.status
                && modifiedID == lhs.modifiedID
                && TextUtils.equals(modified, lhs.modified);
    }

    @Override
    public String toString() {
        // Builds a one-line debug form, the class name followed by bracketed name=value pairs;
        // null strings print as null.
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName());
        sb.append("[");
        sb.append("_id=" + _id);
        sb.append(", id=" + id);
        sb.append(", orderCode=" + orderCode);
        sb.append(", distributionsCode=" + distributionsCode);
        sb.append(", examineCode=" + examineCode);
        sb.append(", shopUserID=" + shopUserID);
        sb.append(", shopUserName=" + shopUserName);
        sb.append(", status=" + status);
        sb.append(", distributionsUserID=" + distributionsUserID);
        sb.append(", distributionsUserName=" + distributionsUserName);
        sb.append(", memo=" + memo);
        sb.append(", logisticsCode=" + logisticsCode);
        sb.append(", logisticsName=" + logisticsName);
        sb.append(", createdID=" + createdID);
        sb.append(", created=" + created);
        sb.append(", modifiedID=" + modifiedID);
        sb.append(", modified=" + modified);
        sb.append("]");
        return sb.toString();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (_id, orderCode,
     * distributionsCode, id, ...); adding, removing or reordering a field on one side only shifts
     * every later read and scrambles the rebuilt bean.
     */
    private ExamineOrderInfo(Parcel in) {
        _id = in.readLong();
        orderCode = ParcelUtils.readString(in);
        distributionsCode = ParcelUtils.readString(in);
        id = in.readLong();
        examineCode = ParcelUtils.readString(in);
        shopUserID = in.readInt();
        shopUserName = ParcelUtils.readString(in);
        distributionsUserID = in.readInt();
        distributionsUserName = ParcelUtils.readString(in);
        examineUserID = in.readInt();
        examineUserName = ParcelUtils.readString(in);
        memo = ParcelUtils.readString(in);
        logisticsCode = ParcelUtils.readString(in);
        logisticsName = ParcelUtils.readString(in);
        createdID = in.readInt();
        created = ParcelUtils.readString(in);
        status = in.readInt();
        modifiedID = in.readInt();
        modified = ParcelUtils.readString(in);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the private Parcel constructor, with each long, int and string
        // read back by the matching call.
        dest.writeLong(_id);
        ParcelUtils.writeString(dest, orderCode);
        ParcelUtils.writeString(dest, distributionsCode);
        dest.writeLong(id);
        ParcelUtils.writeString(dest, examineCode);
        dest.writeInt(shopUserID);
        ParcelUtils.writeString(dest, shopUserName);
        dest.writeInt(distributionsUserID);
        ParcelUtils.writeString(dest, distributionsUserName);
        dest.writeInt(examineUserID);
        ParcelUtils.writeString(dest, examineUserName);
        ParcelUtils.writeString(dest, memo);
        ParcelUtils.writeString(dest, logisticsCode);
        ParcelUtils.writeString(dest, logisticsName);
        dest.writeInt(createdID);
        ParcelUtils.writeString(dest, created);
        dest.writeInt(status);
        dest.writeInt(modifiedID);
        ParcelUtils.writeString(dest, modified);
    }

    @Override
    public ExamineOrderInfo parseJSON(JSONObject jsonObject) throws JSONException {
        // BaseBean fills the fields; the cast only narrows the return type so callers get an
        // ExamineOrderInfo directly, and it assumes the base method returns this bean's own type.
        return (ExamineOrderInfo) super.parseJSON(jsonObject);
    }

    @Override
    public ExamineOrderInfo parseCursor(Cursor cursor) {
        // Same narrowing for a bean read from a cursor row.
        return (ExamineOrderInfo) super.parseCursor(cursor);
    }

    @Override
    protected Cursor getFieldCursor(Field field) {
        // Returns null for every field BaseBean asks about.
        return null;
    }

    /**
     * Android's Parcelable contract looks up this static field to rebuild instances;
     * createFromParcel goes through the private constructor.
     */
    public static final Parcelable.Creator<ExamineOrderInfo> CREATOR = new Parcelable.Creator<ExamineOrderInfo>() {
        @Override
        public ExamineOrderInfo createFromParcel(Parcel in) {
            return new ExamineOrderInfo(in);
        }

        @Override
        public ExamineOrderInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new ExamineOrderInfo[size];
        }
    };
}
