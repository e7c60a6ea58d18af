/*
 * Holds one campaign record and moves it between three forms. JSON and database cursors go through
 * BaseBean parsing, which this class only narrows to its own type. Android Parcels are read back
 * by the private constructor in exactly the order writeToParcel wrote them. Equality covers every
 * field except _id and the hash uses id alone, so beans that differ only in _id count as the same.
 * Accessors store and return fields unchanged.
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

/**
 * 活动信息
 */
@BeanClass
@JSON(value = "campaigns")
public class CampaignInfo extends BaseBean implements Parcelable {

	/**
	 * Android rebuilds instances through this creator when unparcelling; newArray returns an array
	 * of the given size whose slots are all null.
	 */
	public static final Parcelable.Creator<CampaignInfo> CREATOR = new Parcelable.Creator<CampaignInfo>() {

		public CampaignInfo createFromParcel(Parcel in) {
			return new CampaignInfo(in);
		}

		public CampaignInfo[] newArray(int size) {
			return new CampaignInfo[size];
		}
	};

	/**
	 * 主键
	 */
	@Identity
	private long _id;
	/**
	 * 活动ID
	 */
	@JSON(value = "id")
	private int id;
	/**
	 * 名称
	 */
	@JSON(value = "name")
	private String name;

	/**
	 * 类型
	 */
	@JSON(value = "type")
	private String type;

	/**
	 * 结果
	 */
	@JSON(value = "result")
	private String result;

	/**
	 * 区域
	 */
	@JSON(value = "districts")
	private String districts;

	/**
	 * 开始时间
	 */
	@JSON(value = "date_from")
	private String date_from;

	/**
	 * 结束时间
	 */
	@JSON(value = "date_to")
	private String date_to;

	/**
	 * 说明
	 */
	@JSON(value = "description")
	private String description;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Leaves every field at its Java default, 0 for _id and id and null for each string, until a
	 * setter or parser fills it.
	 */
	public CampaignInfo() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes: the long _id, the int id, then seven
	 * strings through ParcelUtils. Adding, removing or reordering a field on one side but not the
	 * other shifts every later value.
	 */
	private CampaignInfo(Parcel in) {
		_id = in.readLong();
		id = in.readInt();
		name = ParcelUtils.readString(in);
		type = ParcelUtils.readString(in);
		result = ParcelUtils.readString(in);
		districts = ParcelUtils.readString(in);
		date_from = ParcelUtils.readString(in);
		date_to = ParcelUtils.readString(in);
		description = ParcelUtils.readString(in);
	}

	/**
	 * Zero declares that the parcelled form holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is not consulted; each string goes through ParcelUtils.writeString,
	 * paired one for one with ParcelUtils.readString in the constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeInt(id);
		ParcelUtils.writeString(dest, name);
		ParcelUtils.writeString(dest, type);
		ParcelUtils.writeString(dest, result);
		ParcelUtils.writeString(dest, districts);
		ParcelUtils.writeString(dest, date_from);
		ParcelUtils.writeString(dest, date_to);
		ParcelUtils.writeString(dest, description);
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

		if (!(o instanceof CampaignInfo)) {
			return false;
		}

		CampaignInfo that = (CampaignInfo) o;

		// TextUtils.equals counts two nulls as equal, so a name left unset on both sides still
		// matches; _id is never compared.
		return (id == that.id)
				&& TextUtils.equals(name, that.name)
				&& TextUtils.equals(type, that.type)
				&& TextUtils.equals(result, that.result)
				&& TextUtils.equals(districts, that.districts)
				&& TextUtils.equals(date_from, that.date_from)
				&& TextUtils.equals(date_to, that.date_to)
				&& TextUtils.equals(description, that.description);
	}

	@Override
	public String toString() {
		return getClass().getName() + "[_id=" + _id + ", id=" + id + ", name="
				+ name + ", type=" + type + ", result=" + result
				+ ", districts=" + districts + ", date_from=" + date_from
				+ ", date_to=" + date_to + ", description=" + description + "]";
	}

	@Override
	public CampaignInfo parseJSON(JSONObject jsonObject) throws JSONException {
		// Delegates to BaseBean and casts the result, so callers get a CampaignInfo without
		// casting it themselves.
		return (CampaignInfo) super.parseJSON(jsonObject);
	}

	@Override
	public CampaignInfo parseCursor(Cursor cursor) {
		return (CampaignInfo) super.parseCursor(cursor);
	}

	@Override
	protected Cursor getFieldCursor(Field field) {
		// Answers null whatever field is passed.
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDistricts() {
		return districts;
	}

	public void setDistricts(String districts) {
		this.districts = districts;
	}

	public String getDate_from() {
		return date_from;
	}

	public void setDate_from(String date_from) {
		this.date_from = date_from;
	}

	public String getDate_to() {
		return date_to;
	}

	public void setDate_to(String date_to) {
		this.date_to = date_to;
	}

}
