package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.Identity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告: an announcement from the head office to the shop, kept in the Bulletin table. read is 1
 * once the shop has read it; the server may send it, otherwise a synced row starts unread.
 */
public class BulletinInfo extends BaseBean {
	@Identity
	private long _id;

	private int id;

	private String title;

	private String published;

	private String content;

	private int read;

	public BulletinInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. published is assigned directly,
	 * so it is not converted a second time.
	 */
	private BulletinInfo(Parcel in) {
		_id = in.readLong();
		id = in.readInt();
		title = ParcelUtils.readString(in);
		published = ParcelUtils.readString(in);
		content = ParcelUtils.readString(in);
		read = in.readInt();
	}

	public static final Parcelable.Creator<BulletinInfo> CREATOR = new Parcelable.Creator<BulletinInfo>() {
		public BulletinInfo createFromParcel(Parcel in) {
			return new BulletinInfo(in);
		}

		public BulletinInfo[] newArray(int size) {
			return new BulletinInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor field for field.
		dest.writeLong(_id);
		dest.writeInt(id);
		ParcelUtils.writeString(dest, title);
		ParcelUtils.writeString(dest, published);
		ParcelUtils.writeString(dest, content);
		dest.writeInt(read);
	}

	@Override
	public int hashCode() {
		// id is part of the JSON text that BaseBean.equals compares, so equal beans hash alike.
		return id;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[_id=" + _id + ", id=" + id + ", title=" + title
				+ ", published=" + published + ", read=" + read + "]";
	}

	@Override
	protected Cursor getFieldCursor(Field field) {
		return null;
	}

	@Override
	public BulletinInfo parseJSON(JSONObject json) throws JSONException {
		return (BulletinInfo) super.parseJSON(json);
	}

	@Override
	public BulletinInfo parseCursor(Cursor c) {
		return (BulletinInfo) super.parseCursor(c);
	}

	@Override
	public int describeContents() {
		return 0;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublished() {
		return published;
	}

	/**
	 * Stores the value after Formatter.parsePHPTime, in the Formatter.dateTime layout, so that
	 * published times compare as text (the 60-day clean-up and the after_time of the next sync).
	 */
	public void setPublished(String published) {
		this.published = Formatter.parsePHPTime(published);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

}
