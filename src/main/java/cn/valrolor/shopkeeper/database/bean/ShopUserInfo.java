/*
 * Fields are filled by BaseBean through parseJSON and parseCursor, which here only narrow the
 * return type. @JSON maps shop_id, login_user_id and identification_num to their fields, and every
 * other key is read under its field name. The same bean can cross between components as a Parcel,
 * written by writeToParcel and read back by the private constructor in one fixed sequence of
 * thirteen values.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员信息: a user of the shop, kept in the ShopUser table for the offline login (login name and
 * password are matched there, and id becomes the logged-in user id).
 */
public class ShopUserInfo extends BaseBean {

	/**
	 * Entry point Android uses to rebuild a bean from a Parcel; it goes through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<ShopUserInfo> CREATOR = new Parcelable.Creator<ShopUserInfo>() {

		public ShopUserInfo createFromParcel(Parcel in) {
			return new ShopUserInfo(in);
		}

		public ShopUserInfo[] newArray(int size) {
			return new ShopUserInfo[size];
		}
	};

	/**
	 * 主键
	 */
	@Identity
	private long _id;
	/**
	 * 人员ID
	 */
	private int id;
	/**
	 * 店铺ID
	 */
	@JSON("shop_id")
	private int shopID;
	/**
	 * 登录名 (the mobile number)
	 */
	@JSON("login_user_id")
	private String loginUserID;
	/**
	 * type, role and sex are ints taken as received; this class only stores, parcels and returns
	 * them.
	 */
	private int type;
	/**
	 * 密码, stored as delivered and compared as typed
	 */
	private String password;
	private String name;
	/**
	 * 身份证号
	 */
	@JSON("identification_num")
	private String identificationNum;
	private String tel;
	private String mobile;
	private String email;
	private int role;
	private int sex;

	/**
	 * Every field starts at 0 or null until parsed or set.
	 */
	public ShopUserInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	private ShopUserInfo(Parcel in) {
		_id = in.readLong();
		id = in.readInt();
		shopID = in.readInt();
		loginUserID = ParcelUtils.readString(in);
		type = in.readInt();
		password = ParcelUtils.readString(in);
		name = ParcelUtils.readString(in);
		identificationNum = ParcelUtils.readString(in);
		tel = ParcelUtils.readString(in);
		mobile = ParcelUtils.readString(in);
		email = ParcelUtils.readString(in);
		role = in.readInt();
		sex = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the contract with the private constructor: a long, two ints, a string, an
		// int, six strings and two ints. Adding a field means putting its write here and its read
		// there at the same position. Unlike toString, the password is written.
		dest.writeLong(_id);
		dest.writeInt(id);
		dest.writeInt(shopID);
		ParcelUtils.writeString(dest, loginUserID);
		dest.writeInt(type);
		ParcelUtils.writeString(dest, password);
		ParcelUtils.writeString(dest, name);
		ParcelUtils.writeString(dest, identificationNum);
		ParcelUtils.writeString(dest, tel);
		ParcelUtils.writeString(dest, mobile);
		ParcelUtils.writeString(dest, email);
		dest.writeInt(role);
		dest.writeInt(sex);
	}

	/**
	 * Built from id, which is part of the JSON text that BaseBean.equals compares, so equal
	 * beans hash alike.
	 */
	@Override
	public int hashCode() {
		return id;
	}

	/**
	 * Leaves the password out.
	 */
	@Override
	public String toString() {
		// Besides the password, identificationNum, tel, mobile, email and sex are also left out.
		return getClass().getName() + "[_id=" + _id + ", id=" + id + ", shopID=" + shopID
				+ ", loginUserID=" + loginUserID + ", type=" + type + ", name=" + name
				+ ", role=" + role + "]";
	}

	@Override
	public ShopUserInfo parseJSON(JSONObject jsonObject) throws JSONException {
		// Narrows the return type; BaseBean does the parsing.
		return (ShopUserInfo) super.parseJSON(jsonObject);
	}

	@Override
	public ShopUserInfo parseCursor(Cursor cursor) {
		// Same narrowing for a ShopUser row, such as the one the offline login matches.
		return (ShopUserInfo) super.parseCursor(cursor);
	}

	@Override
	protected Cursor getFieldCursor(Field field) {
		// Returns null for every field.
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

	public int getShopID() {
		return shopID;
	}

	public void setShopID(int shopID) {
		this.shopID = shopID;
	}

	public String getLoginUserID() {
		return loginUserID;
	}

	public void setLoginUserID(String loginUserID) {
		this.loginUserID = loginUserID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentificationNum() {
		return identificationNum;
	}

	public void setIdentificationNum(String identificationNum) {
		this.identificationNum = identificationNum;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
