/*
 * Holds one product category record, including its rank, end flag, sort order and up to six level
 * identifiers lev1 to lev6. It travels through BaseBean's JSON and cursor parsing, narrowed here
 * to this type, and through Android Parcels. The private Parcel constructor mirrors writeToParcel
 * field for field, so the two must change together. Equality compares every field but _id, and
 * accessors store and return values unchanged.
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
 * 商品类别信息
 */
@BeanClass
@JSON("MaterialCategory")
public class CategoryInfo extends BaseBean implements Parcelable {

	/**
	 * Android calls this creator to rebuild a CategoryInfo from a Parcel; newArray only allocates
	 * an array of null slots of the requested size.
	 */
	public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {

		public CategoryInfo createFromParcel(Parcel in) {
			return new CategoryInfo(in);
		}

		public CategoryInfo[] newArray(int size) {
			return new CategoryInfo[size];
		}
	};

	/**
	 * 主键
	 */
	@Identity
	private long _id;
	/**
	 * 分类ID
	 */
	private int id;
	/**
	 * 分类编号
	 */
	private String code;
	/**
	 * 分类名称
	 */
	private String name;
	/**
	 * UUID
	 */
	private String guid;
	/**
	 * 末级分类
	 */
	@JSON(value = "end_flg")
	private int endFlg;
	/**
	 * 级别
	 */
	private int rank;
	/**
	 * 顶级分类ID
	 */
	private String lev1;
	/**
	 * 次级分类ID
	 */
	private String lev2;
	/**
	 * 三级分类ID
	 */
	private String lev3;
	/**
	 * 四级分类ID
	 */
	private String lev4;
	/**
	 * 五级分类ID
	 */
	private String lev5;
	/**
	 * 六级分类ID
	 */
	private String lev6;
	/**
	 * 排序
	 */
	private int sort;

	/**
	 * Starts with _id, id, endFlg, rank and sort at 0 and every string null, to be filled by
	 * setters or by the parse methods.
	 */
	public CategoryInfo() {

	}

	/**
	 * Mixes ints and strings in a fixed order: _id, id, code, name, guid, endFlg, rank, lev1
	 * through lev6, then sort. An int read where a string was written, or the reverse, corrupts
	 * every later field, so this list must match writeToParcel exactly.
	 */
	private CategoryInfo(Parcel in) {
		_id = in.readLong();
		id = in.readInt();
		code = ParcelUtils.readString(in);
		name = ParcelUtils.readString(in);
		guid = ParcelUtils.readString(in);
		endFlg = in.readInt();
		rank = in.readInt();
		lev1 = ParcelUtils.readString(in);
		lev2 = ParcelUtils.readString(in);
		lev3 = ParcelUtils.readString(in);
		lev4 = ParcelUtils.readString(in);
		lev5 = ParcelUtils.readString(in);
		lev6 = ParcelUtils.readString(in);
		sort = in.readInt();
	}

	/**
	 * Zero means the parcelled data carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the sequence the constructor reads, and flags is ignored. A round trip with endFlg 1
	 * and rank 3 comes back with the same values in the same fields only because both sides agree
	 * on position.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(_id);
		dest.writeInt(id);
		ParcelUtils.writeString(dest, code);
		ParcelUtils.writeString(dest, name);
		ParcelUtils.writeString(dest, guid);
		dest.writeInt(endFlg);
		dest.writeInt(rank);
		ParcelUtils.writeString(dest, lev1);
		ParcelUtils.writeString(dest, lev2);
		ParcelUtils.writeString(dest, lev3);
		ParcelUtils.writeString(dest, lev4);
		ParcelUtils.writeString(dest, lev5);
		ParcelUtils.writeString(dest, lev6);
		dest.writeInt(sort);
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

		if (!(o instanceof CategoryInfo)) {
			return false;
		}

		CategoryInfo that = (CategoryInfo) o;

		// Ints compare with ==, and strings with TextUtils.equals, which treats null and null as
		// equal but null and an empty string as different.
		return (this.id == that.id)
				&& TextUtils.equals(this.code, that.code)
				&& TextUtils.equals(this.name, that.name)
				&& TextUtils.equals(this.guid, that.guid)
				&& (this.endFlg == that.endFlg)
				&& (this.rank == that.rank)
				&& TextUtils.equals(lev1, that.lev1)
				&& TextUtils.equals(lev2, that.lev2)
				&& TextUtils.equals(lev3, that.lev3)
				&& TextUtils.equals(lev4, that.lev4)
				&& TextUtils.equals(lev5, that.lev5)
				&& TextUtils.equals(lev6, that.lev6)
				&& (this.sort == that.sort);
	}

	@Override
	public String toString() {
		// Prints _id as well, though equals ignores it, so two equal beans can print differently.
		return getClass().getName() + "[_id=" + _id + ", id=" + id + ", code="
				+ code + ", name=" + name + ", guid=" + guid + ", endFlg="
				+ endFlg + ", rank=" + rank + ", lev1=" + lev1 + ", lev2="
				+ lev2 + ", lev3=" + lev3 + ", lev4=" + lev4 + ", lev5=" + lev5
				+ ", lev6=" + lev6 + ", sort=" + sort + "]";
	}

	@Override
	protected Cursor getFieldCursor(Field field) {
		// Answers null whatever field is passed.
		return null;
	}

	@Override
	public CategoryInfo parseJSON(JSONObject jsonObject) throws JSONException {
		// Casts BaseBean's result so callers receive a CategoryInfo directly.
		return (CategoryInfo) super.parseJSON(jsonObject);
	}

	@Override
	public CategoryInfo parseCursor(Cursor cursor) {
		// Same narrowing for cursor rows; the cast succeeds only if BaseBean hands back a
		// CategoryInfo.
		return (CategoryInfo) super.parseCursor(cursor);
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getEndFlg() {
		return endFlg;
	}

	public void setEndFlg(int endFlg) {
		this.endFlg = endFlg;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getLev1() {
		return lev1;
	}

	public void setLev1(String lev1) {
		this.lev1 = lev1;
	}

	public String getLev2() {
		return lev2;
	}

	public void setLev2(String lev2) {
		this.lev2 = lev2;
	}

	public String getLev3() {
		return lev3;
	}

	public void setLev3(String lev3) {
		this.lev3 = lev3;
	}

	public String getLev4() {
		return lev4;
	}

	public void setLev4(String lev4) {
		this.lev4 = lev4;
	}

	public String getLev5() {
		return lev5;
	}

	public void setLev5(String lev5) {
		this.lev5 = lev5;
	}

	public String getLev6() {
		return lev6;
	}

	public void setLev6(String lev6) {
		this.lev6 = lev6;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
