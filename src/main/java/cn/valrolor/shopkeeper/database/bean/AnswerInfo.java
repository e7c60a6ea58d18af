package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答案: one message in a question's thread, kept in the Answer table. imagePath holds the
 * uploaded image names joined by ';'. A userID of 1 marks the shop's own message.
 */
public class AnswerInfo extends BaseBean {

	@Identity
	private long _id;

	private int id;

	@JSON("question_id")
	private int questionID;

	private String text;

	@JSON("img_path")
	private String imagePath;

	@JSON("user_id")
	private int userID;

	@JSON("user_name")
	private String userName;

	private String created;

	private String modified;

	public AnswerInfo() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. created and modified are
	 * assigned directly, so they are not converted a second time.
	 */
	private AnswerInfo(Parcel in) {
		_id = in.readLong();
		id = in.readInt();
		questionID = in.readInt();
		text = ParcelUtils.readString(in);
		imagePath = ParcelUtils.readString(in);
		userID = in.readInt();
		userName = ParcelUtils.readString(in);
		created = ParcelUtils.readString(in);
		modified = ParcelUtils.readString(in);
	}

	public static final Parcelable.Creator<AnswerInfo> CREATOR = new Parcelable.Creator<AnswerInfo>() {
		public AnswerInfo createFromParcel(Parcel in) {
			return new AnswerInfo(in);
		}

		public AnswerInfo[] newArray(int size) {
			return new AnswerInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor field for field.
		dest.writeLong(_id);
		dest.writeInt(id);
		dest.writeInt(questionID);
		ParcelUtils.writeString(dest, text);
		ParcelUtils.writeString(dest, imagePath);
		dest.writeInt(userID);
		ParcelUtils.writeString(dest, userName);
		ParcelUtils.writeString(dest, created);
		ParcelUtils.writeString(dest, modified);
	}

	@Override
	public int hashCode() {
		// id is part of the JSON text that BaseBean.equals compares, so equal beans hash alike.
		return id;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[_id=" + _id + ", id=" + id + ", questionID=" + questionID
				+ ", text=" + text + ", imagePath=" + imagePath + ", userID=" + userID
				+ ", userName=" + userName + ", created=" + created + "]";
	}

	@Override
	protected Cursor getFieldCursor(Field field) {
		return null;
	}

	@Override
	public AnswerInfo parseJSON(JSONObject json) throws JSONException {
		return (AnswerInfo) super.parseJSON(json);
	}

	@Override
	public AnswerInfo parseCursor(Cursor c) {
		return (AnswerInfo) super.parseCursor(c);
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

	public int getQuestionID() {
		return questionID;
	}

	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreated() {
		return created;
	}

	/**
	 * Stores the value after Formatter.parsePHPTime, so answers sort by created as text and the
	 * latest one can be sent back as after_time.
	 */
	public void setCreated(String created) {
		this.created = Formatter.parsePHPTime(created);
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = Formatter.parsePHPTime(modified);
	}

}
