/*
 * Holds one order: its code, user, memo, status and flag integers, creator and modifier, billing,
 * total and received amounts, payment flag, image and expected delivery date. The order travels
 * through BaseBean's JSON and cursor parsing, narrowed to this type, and through Android Parcels.
 * For Parcels, the private constructor reads back the twenty fields in the order writeToParcel
 * writes them. The created and modified setters store converted text rather than their raw input.
 * Equality spans every field but _id, and the hash is id alone.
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
 * 订货信息
 */
@BeanClass
@JSON(value = "Order")
public class DailyOrderInfo extends BaseBean implements Parcelable {

	/**
	 * 新的：0
	 */
	public static final int STATE_NEW = 0;
	/**
	 * 未确认：1
	 */
	public static final int STATE_NOT_CONFIRM = 1;
	/**
	 * 未审批：2
	 */
	public static final int STATE_NOT_APPROVE = 2;
	/**
	 * 未出库: 3
	 */
	public static final int STATE_NOT_OUT_STOCK = 3;
	/**
	 * 未配送: 4
	 */
	public static final int STATE_NOT_DELIVERY = 4;
	/**
	 * 未验货:5
	 */
	public static final int STATE_NOT_EXAMINE = 5;
	/**
	 * 完成:6
	 */
	public static final int STATE_FINISHED = 6;

	/**
	 * Android uses this creator to turn a Parcel back into a DailyOrderInfo; newArray returns an
	 * array of the given size holding only nulls.
	 */
	public static final Parcelable.Creator<DailyOrderInfo> CREATOR = new Parcelable.Creator<DailyOrderInfo>() {
		@Override
		public DailyOrderInfo createFromParcel(Parcel source) {
			return new DailyOrderInfo(source);
		}

		@Override
		public DailyOrderInfo[] newArray(int size) {
			return new DailyOrderInfo[size];
		}
	};

	/**
	 * 主键
	 */
	@Identity
	private long _id;
	/**
	 * 订单ID
	 */
	private int id;
	/**
	 * 订单号
	 */
	@JSON(value = "order_code")
	private String orderCode;
	/**
	 * 用户ID
	 */
	@JSON(value = "shop_user_id")
	private String shopUserID;
	/**
	 * 备注
	 */
	private String memo;
	/**
	 * 订单状态
	 */
	private int status;
	/**
	 * 追加标记
	 */
	@JSON(value = "add_flg")
	private int addFlg;
	/**
	 * 删除标记
	 */
	@JSON(value = "delete_flg")
	private int deleteFlg;
	/**
	 * 是否取消
	 */
	@JSON(value = "cancel_flg")
	private int cancelFlg;
	/**
	 * 创建ID
	 */
	@JSON(value = "created_id")
	private int createdID;
	/**
	 * 创建时间
	 */
	private String created;
	/**
	 * 修改ID
	 */
	@JSON(value = "modified_id")
	private int modifiedID;
	/**
	 * 修改时间
	 */
	private String modified;
	/**
	 * 账单状态
	 */
	@JSON(value = "bill_status")
	private int billStatus;
	/**
	 * 账单金额
	 */
	@JSON(value = "bill_fee")
	private double billFee;
	/**
	 * 总金额
	 */
	@JSON(value = "fee")
	private double fee;
	/**
	 * 实收金额
	 */
	@JSON(value = "received_fee")
	private double received_fee;
	/**
	 * 支付状态
	 */
	@JSON(value = "pay_flg")
	private int pay_flg;
	/**
	 * 订单图片
	 */
	private String order_img;
	/**
	 * 期望配送日期
	 */
	@JSON(value = "expect_date")
	private String expect_date;

	/**
	 * Leaves status at 0, the value of STATE_NEW, each amount at 0.0, every other int at 0 and
	 * every string null.
	 */
	public DailyOrderInfo() {

	}
	
	/**
	 * The order is _id, id, three strings, five ints, created, modifiedID, modified, billStatus,
	 * three doubles, pay_flg, then order_img and expect_date. Each read must sit in the slot where
	 * writeToParcel used the same type, or every later field is misread.
	 */
	private DailyOrderInfo(Parcel in) {
		_id = in.readLong();
		id = in.readInt();
		orderCode = ParcelUtils.readString(in);
		shopUserID = ParcelUtils.readString(in);
		memo = ParcelUtils.readString(in);
		status = in.readInt();
		addFlg = in.readInt();
		deleteFlg = in.readInt();
		cancelFlg = in.readInt();
		createdID = in.readInt();
		created = ParcelUtils.readString(in);
		modifiedID = in.readInt();
		modified = ParcelUtils.readString(in);
		billStatus = in.readInt();
		billFee = in.readDouble();
		fee = in.readDouble();
		received_fee = in.readDouble();
		pay_flg = in.readInt();
		order_img = ParcelUtils.readString(in);
		expect_date = ParcelUtils.readString(in);
	}

	/**
	 * Zero signals that no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags value is ignored. Doubles are written raw, so a fee of 12.5 comes back bit for
	 * bit.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeInt(id);
		ParcelUtils.writeString(dest, orderCode);
		ParcelUtils.writeString(dest, shopUserID);
		ParcelUtils.writeString(dest, memo);
		dest.writeInt(status);
		dest.writeInt(addFlg);
		dest.writeInt(deleteFlg);
		dest.writeInt(cancelFlg);
		dest.writeInt(createdID);
		ParcelUtils.writeString(dest, created);
		dest.writeInt(modifiedID);
		ParcelUtils.writeString(dest, modified);

		dest.writeInt(billStatus);
		dest.writeDouble(billFee);
		dest.writeDouble(fee);

		dest.writeDouble(received_fee);
		dest.writeInt(pay_flg);

		ParcelUtils.writeString(dest, order_img);
		ParcelUtils.writeString(dest, expect_date);
	}

	/**
	 * Built from id, which equals compares, so equal beans hash alike.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof DailyOrderInfo)) {
			return false;
		}

		DailyOrderInfo that = (DailyOrderInfo) o;

		// Doubles compare with ==, so 0.0 and -0.0 match while a NaN amount never matches another
		// NaN; for such a bean only the identity check above returns true. Strings use
		// TextUtils.equals, where two nulls match.
		return (this.id == that.id)
				&& TextUtils.equals(this.orderCode, that.orderCode)
				&& TextUtils.equals(this.shopUserID, that.shopUserID)
				&& TextUtils.equals(this.memo, that.memo)
				&& (this.status == that.status)
				&& (this.addFlg == that.addFlg)
				&& (this.deleteFlg == that.deleteFlg)
				&& (this.cancelFlg == that.cancelFlg)
				&& (this.createdID == that.createdID)
				&& TextUtils.equals(this.created, that.created)
				&& (this.modifiedID == that.modifiedID)
				&& TextUtils.equals(this.modified, that.modified)
				&& (this.billStatus == that.billStatus)
				&& (this.billFee == that.billFee) && (this.fee == that.fee)
				&& (this.received_fee == that.received_fee)
				&& (this.pay_flg == that.pay_flg)
				&& TextUtils.equals(this.order_img, that.order_img)
				&& TextUtils.equals(this.expect_date, that.expect_date);
	}

	@Override
	public String toString() {
		// Stops after fee, so received_fee, pay_flg, order_img and expect_date do not appear,
		// while _id, which equals ignores, does.
		return getClass().getName() + "[_id=" + _id + ", id=" + id
				+ ", orderCode=" + orderCode + ", shopUserID=" + shopUserID
				+ ", memo=" + memo + ", status=" + status + ", addFlg="
				+ addFlg + ", deleteFlg=" + deleteFlg + ", cancelFlg="
				+ cancelFlg + ", createdID=" + createdID + ", created="
				+ created + ", modifiedID=" + modifiedID + ", modified="
				+ modified + ", billStatus=" + billStatus + ", billFee="
				+ billFee + ", FEE=" + fee + "]";
	}

	public String getExpect_date() {
		return expect_date;
	}

	public void setExpect_date(String expect_date) {
		this.expect_date = expect_date;
	}

	public String getOrder_img() {
		return order_img;
	}

	public void setOrder_img(String order_img) {
		this.order_img = order_img;
	}

	/**
	 * Narrows BaseBean's result so callers receive a DailyOrderInfo without a cast of their own.
	 */
	@Override
	public DailyOrderInfo parseJSON(JSONObject jsonObject) throws JSONException {
		return (DailyOrderInfo) super.parseJSON(jsonObject);
	}

	@Override
	public DailyOrderInfo parseCursor(Cursor cursor) {
		return (DailyOrderInfo) super.parseCursor(cursor);
	}

	/**
	 * Answers null whatever field is passed.
	 */
	@Override
	protected Cursor getFieldCursor(Field field) {
		return null;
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

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getShopUserID() {
		return shopUserID;
	}

	public void setShopUserID(String shopUserID) {
		this.shopUserID = shopUserID;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Accepts any int; nothing here limits it to the STATE_ constants 0 through 6.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getAddFlg() {
		return addFlg;
	}

	public void setAddFlg(int addFlg) {
		this.addFlg = addFlg;
	}

	public int getDeleteFlg() {
		return deleteFlg;
	}

	public void setDeleteFlg(int deleteFlg) {
		this.deleteFlg = deleteFlg;
	}

	public int getCancelFlg() {
		return cancelFlg;
	}

	public void setCancelFlg(int cancelFlg) {
		this.cancelFlg = cancelFlg;
	}

	/**
	 * True only when cancelFlg is exactly 1; 0, 2 or a negative flag all read as not canceled.
	 */
	public boolean isCanceled() {
		return cancelFlg == 1;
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

	/**
	 * Stores whatever Formatter.parsePHPTime returns rather than the argument itself, so
	 * getCreated can return text different from what was passed in.
	 */
	public void setCreated(String created) {
		this.created = Formatter.parsePHPTime(created);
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

	/**
	 * Same conversion as setCreated. The Parcel constructor assigns modified directly and skips
	 * it, so a parcelled copy keeps the stored form without converting it again.
	 */
	public void setModified(String modified) {
		this.modified = Formatter.parsePHPTime(modified);
	}

	public int getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(int billStatus) {
		this.billStatus = billStatus;
	}

	public double getBillFee() {
		return billFee;
	}

	public void setBillFee(double billFee) {
		this.billFee = billFee;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public double getReceived_fee() {
		return received_fee;
	}

	public void setReceived_fee(double received_fee) {
		this.received_fee = received_fee;
	}

	public int getPay_flg() {
		return pay_flg;
	}

	public void setPay_flg(int pay_flg) {
		this.pay_flg = pay_flg;
	}

}
