/*
 * Each bean is filled from a server object by parseJSON or from a table row by parseCursor. Both
 * hand the work to BaseBean and only narrow the return type, and @JSON names the key wherever it
 * differs from the field name. Between components the bean travels as a Parcel: writeToParcel and
 * the private constructor must walk the fields in the same sequence, and CREATOR is the entry
 * Android uses to rebuild it. The created and modified setters reformat server times, while the
 * Parcel path copies them unchanged.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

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
 * 订货明细: one line of an order, a material with its quantities and prices. Rows live in both
 * DailyOrderDetail and CachedDailyOrderDetail, whose columns are these field names. JSON keys
 * are snake_case; material_id and apply_num are the ones an order request is built from.
 */
@BeanClass
public class DailyOrderDetailInfo extends BaseBean {

	/**
	 * Parcelable requires this public static field; createFromParcel hands the Parcel to the
	 * private constructor, the only code here that rebuilds a bean from one.
	 */
	public static final Parcelable.Creator<DailyOrderDetailInfo> CREATOR = new Parcelable.Creator<DailyOrderDetailInfo>() {
		@Override
		public DailyOrderDetailInfo createFromParcel(Parcel source) {
			return new DailyOrderDetailInfo(source);
		}

		@Override
		public DailyOrderDetailInfo[] newArray(int size) {
			// Returns an array of nulls of the requested size, ready to be filled when a list of
			// these beans is read back.
			return new DailyOrderDetailInfo[size];
		}
	};

	/**
	 * 主键
	 */
	@Identity
	private long _id;
	/**
	 * 明细ID
	 */
	private int id;
	/**
	 * 订单ID (the order's id)
	 */
	@JSON("order_id")
	private int orderID;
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
	private String guid;
	/**
	 * 申请数量
	 */
	@JSON("apply_num")
	private double applyNum;
	/**
	 * 审核数量
	 */
	@JSON("comfirm_num")
	private double comfirmNum;
	/**
	 * Like every quantity here this is a double; changing one to int means changing its readDouble
	 * and writeDouble calls too, or every later value in the Parcel shifts.
	 */
	@JSON("add_num")
	private double addNum;
	@JSON("add_num_comfirm")
	private double addNumComfirm;
	/**
	 * 变更数量
	 */
	@JSON("fix_num")
	private double fixNum;
	/**
	 * 单价 (the price in force, possibly discounted)
	 */
	private double price;
	/**
	 * 0:手选 1:赠品
	 */
	@JSON("auto_flg")
	private int autoFlg;
	@JSON("delete_flg")
	private int deleteFlg;
	private String unit;
	/**
	 * createdID and modifiedID are plain ints taken as received; only the created and modified
	 * strings pass through Formatter.
	 */
	@JSON("created_id")
	private int createdID;
	private String created;
	@JSON("modified_id")
	private int modifiedID;
	private String modified;
	/**
	 * 原价 (the supply price before any campaign)
	 */
	private double org_price;
	private String memo;

	/**
	 * Leaves every number at 0 and every string null until a parse or the setters fill them.
	 */
	public DailyOrderDetailInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. created and modified are
	 * assigned directly, so they are not passed through Formatter.parsePHPTime again.
	 */
	private DailyOrderDetailInfo(Parcel in) {
		_id = in.readLong();
		id = in.readInt();
		orderID = in.readInt();
		categoryName = ParcelUtils.readString(in);
		categoryCode = ParcelUtils.readString(in);
		materialID = in.readInt();
		materialCode = ParcelUtils.readString(in);
		materialName = ParcelUtils.readString(in);
		guid = ParcelUtils.readString(in);
		applyNum = in.readDouble();
		comfirmNum = in.readDouble();
		addNum = in.readDouble();
		addNumComfirm = in.readDouble();
		fixNum = in.readDouble();
		price = in.readDouble();
		autoFlg = in.readInt();
		deleteFlg = in.readInt();
		unit = ParcelUtils.readString(in);
		createdID = in.readInt();
		created = ParcelUtils.readString(in);
		modifiedID = in.readInt();
		modified = ParcelUtils.readString(in);
		org_price = in.readDouble();
		memo = ParcelUtils.readString(in);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags to report.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract with the private constructor: 24 values, one long, then ints,
		// strings through ParcelUtils and doubles, each at a fixed position. Adding a field means
		// putting its write here and its read there at the same position, or every value after it
		// is read into the wrong field.
		dest.writeLong(_id);
		dest.writeInt(id);
		dest.writeInt(orderID);
		ParcelUtils.writeString(dest, categoryName);
		ParcelUtils.writeString(dest, categoryCode);
		dest.writeInt(materialID);
		ParcelUtils.writeString(dest, materialCode);
		ParcelUtils.writeString(dest, materialName);
		ParcelUtils.writeString(dest, guid);
		dest.writeDouble(applyNum);
		dest.writeDouble(comfirmNum);
		dest.writeDouble(addNum);
		dest.writeDouble(addNumComfirm);
		dest.writeDouble(fixNum);
		dest.writeDouble(price);
		dest.writeInt(autoFlg);
		dest.writeInt(deleteFlg);
		ParcelUtils.writeString(dest, unit);
		dest.writeInt(createdID);
		ParcelUtils.writeString(dest, created);
		dest.writeInt(modifiedID);
		ParcelUtils.writeString(dest, modified);
		dest.writeDouble(org_price);
		ParcelUtils.writeString(dest, memo);
	}

	/**
	 * Built from id, which is part of the JSON text that BaseBean.equals compares, so equal
	 * beans hash alike.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		// Includes applyNum but not comfirmNum, addNum, fixNum, deleteFlg or the times, so a
		// logged line does not show the reviewed or changed quantities.
		return getClass().getName() + "[_id=" + _id + ", id=" + id
				+ ", orderID=" + orderID + ", categoryCode=" + categoryCode
				+ ", materialID=" + materialID + ", materialCode=" + materialCode
				+ ", materialName=" + materialName + ", applyNum=" + applyNum
				+ ", price=" + price + ", org_price=" + org_price
				+ ", autoFlg=" + autoFlg + ", unit=" + unit + ", memo=" + memo + "]";
	}

	@Override
	public DailyOrderDetailInfo parseJSON(JSONObject jsonObject) throws JSONException {
		// Narrows the return type only; BaseBean does the parsing, so callers need no cast.
		return (DailyOrderDetailInfo) super.parseJSON(jsonObject);
	}

	@Override
	public DailyOrderDetailInfo parseCursor(Cursor cursor) {
		// Same narrowing for a row from either DailyOrderDetail or CachedDailyOrderDetail.
		return (DailyOrderDetailInfo) super.parseCursor(cursor);
	}

	@Override
	protected Cursor getFieldCursor(Field field) {
		// Returns null for every field, so no field is given a cursor of its own.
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

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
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

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public double getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(double applyNum) {
		this.applyNum = applyNum;
	}

	public double getComfirmNum() {
		return comfirmNum;
	}

	public void setComfirmNum(double comfirmNum) {
		this.comfirmNum = comfirmNum;
	}

	public double getAddNum() {
		return addNum;
	}

	public void setAddNum(double addNum) {
		this.addNum = addNum;
	}

	public double getAddNumComfirm() {
		return addNumComfirm;
	}

	public void setAddNumComfirm(double addNumComfirm) {
		this.addNumComfirm = addNumComfirm;
	}

	public double getFixNum() {
		return fixNum;
	}

	public void setFixNum(double fixNum) {
		this.fixNum = fixNum;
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

	public void setAutoFlg(int autoFlg) {
		this.autoFlg = autoFlg;
	}

	/**
	 * Only an autoFlg of exactly 1 (a gift added by an order rule) counts as automatic.
	 */
	public boolean isAuto() {
		// For example, 0 (picked by hand) gives false, and so would any other value such as 2.
		return autoFlg == 1;
	}

	public int getDeleteFlg() {
		return deleteFlg;
	}

	public void setDeleteFlg(int deleteFlg) {
		this.deleteFlg = deleteFlg;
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

	/**
	 * Stores the result of Formatter.parsePHPTime, so getCreated may differ from the argument.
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
	 * Applies the same conversion as setCreated.
	 */
	public void setModified(String modified) {
		this.modified = Formatter.parsePHPTime(modified);
	}

	public double getOrg_price() {
		return org_price;
	}

	public void setOrg_price(double org_price) {
		this.org_price = org_price;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
