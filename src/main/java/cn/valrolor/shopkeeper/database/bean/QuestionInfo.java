/*
 * Holds one question record that BaseBean fills from JSON or from a database cursor, and that
 * Android components pass to each other as a Parcelable. The @JSON annotations map fields to their
 * JSON keys, and @Identity marks _id for BaseBean. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order with the same types, because a Parcel carries no field
 * names. Any new field has to go in the same position in both. The typed parseJSON and parseCursor
 * overrides only narrow the return type of the BaseBean versions.
 */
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

@JSON("question")
@SuppressWarnings("unused")
public class QuestionInfo extends BaseBean {
	/**
	 * These are plain ints stored in status. setStatus accepts any int and does not check it
	 * against them.
	 */
	public static final int STATUS_DONE = 0;
	public static final int STATUS_WAIT_PROCESS = 1;
	public static final int STATUS_PROCESSED = 2;

	/**
	 * _id is the field BaseBean treats as the identity. It is separate from the int id, which is
	 * the field hashCode returns.
	 */
	@Identity
	private long _id;

	private int id;

	@JSON("question_code")
	private String questionCode;

	private String title;

	@JSON("short_title")
	private String shortTitle;

	@JSON("qacenter_category")
	private String qacenterCategory;

	@JSON("category_code")
	private String categoryCode;

	@JSON("user_id")
	private int userID;

	private int status;

	@JSON("app_delete")
	private int appDelete;

	private String created;

	@JSON("unhandled_cnt")
	private int unhandledCount;

	@JSON("unread_cnt")
	private int unreadCount;

	@JSON("last_answer_content")
	private String lastAnswerContent;

	public QuestionInfo() {
	}

	@SuppressWarnings("deprecation")
	private QuestionInfo(Parcel in) {
		// Reads in exactly the order writeToParcel writes. Strings go through
		// ParcelUtils.readString so they pair with ParcelUtils.writeString.
		_id = in.readLong();
		id = in.readInt();
		questionCode = ParcelUtils.readString(in);
		title = ParcelUtils.readString(in);
		shortTitle = ParcelUtils.readString(in);
		qacenterCategory = ParcelUtils.readString(in);
		categoryCode = ParcelUtils.readString(in);
		userID = in.readInt();
		status = in.readInt();
		appDelete = in.readInt();
		created = ParcelUtils.readString(in);
		unhandledCount = in.readInt();
		unreadCount = in.readInt();
		lastAnswerContent = ParcelUtils.readString(in);
	}

	/**
	 * Android finds this static field by the name CREATOR when it rebuilds instances. It delegates
	 * to the private Parcel constructor.
	 */
	public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {
		public QuestionInfo createFromParcel(Parcel in) {
			return new QuestionInfo(in);
		}

		public QuestionInfo[] newArray(int size) {
			return new QuestionInfo[size];
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The layout is a long, an int, five strings, three ints, a string, two ints and a string.
		// The Parcel constructor must read the same sequence.
		dest.writeLong(_id);
		dest.writeInt(id);
		ParcelUtils.writeString(dest, questionCode);
		ParcelUtils.writeString(dest, title);
		ParcelUtils.writeString(dest, shortTitle);
		ParcelUtils.writeString(dest, qacenterCategory);
		ParcelUtils.writeString(dest, categoryCode);
		dest.writeInt(userID);
		dest.writeInt(status);
		dest.writeInt(appDelete);
		ParcelUtils.writeString(dest, created);
		dest.writeInt(unhandledCount);
		dest.writeInt(unreadCount);
		ParcelUtils.writeString(dest, lastAnswerContent);
	}

	@Override
	public int hashCode() {
		// id is part of the JSON text that BaseBean.equals compares, so equal beans hash alike.
		return id;
	}

	@Override
	protected Cursor getFieldCursor(Field field) {
		return null;
	}

	@Override
	public QuestionInfo parseJSON(JSONObject json) throws JSONException {
		return (QuestionInfo) super.parseJSON(json);
	}

	@Override
	public QuestionInfo parseCursor(Cursor c) {
		return (QuestionInfo) super.parseCursor(c);
	}

	@Override
	public int describeContents() {
		// Zero tells Android that the parcel holds no file descriptors.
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

	public String getQuestionCode() {
		return questionCode;
	}

	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getQacenterCategory() {
		return qacenterCategory;
	}

	public void setQacenterCategory(String qacenterCategory) {
		this.qacenterCategory = qacenterCategory;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAppDelete() {
		return appDelete;
	}

	public void setAppDelete(int appDelete) {
		this.appDelete = appDelete;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		// The stored value is the output of Formatter.parsePHPTime, not the raw string. The Parcel
		// constructor assigns created directly, so it skips this conversion.
		this.created = Formatter.parsePHPTime(created);
	}

	public int getUnhandledCount() {
		return unhandledCount;
	}

	public void setUnhandledCount(int unhandledCount) {
		this.unhandledCount = unhandledCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getLastAnswerContent() {
		return lastAnswerContent;
	}

	public void setLastAnswerContent(String lastAnswerContent) {
		this.lastAnswerContent = lastAnswerContent;
	}

}
