/*
 * Holds one named ordering rule whose conditions and result are JSON objects, stored as text
 * columns through @Database(saveAsString = true) and carried across Parcels as strings. parseJSON
 * and parseCursor delegate to BaseBean and narrow the return type. The Parcel constructor turns
 * the parcelled strings back into JSONObject values through the inherited createJSON. equals
 * compares the two JSON objects by their text, and hashCode uses only name.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.BeanClass;
import com.pridevel.annotation.Database;
import com.pridevel.annotation.Identity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

@BeanClass
public class OrderRuleInfo extends BaseBean {

    //订货表达式标识
    public final static int RULE_1 = 1;
    public final static int RULE_2 = 2;
    public final static int RULE_3 = 3;
    public final static int RULE_4 = 4;
    public final static int RULE_5 = 5;
    //订货表达式关联数量
    public final static int RULER_MATH_ONE = 1;
    public final static int RULER_MATH_TWO = 2;
    public final static int RULER_MATH_THREE = 3;

    public final static int YYWD_RULE_ONE = 1;//订货产生条件类型
    public final static int YYWD_RULE_TWO = 2;
    public final static int YYWD_RULE_FIVE = 5;

    private String name;
    private int type;//规则类型
    /**
     * Both JSON fields may be null; equals, toString and writeToParcel each allow for a missing
     * object.
     */
    @Database(value = "conditions", saveAsString = true)
    private
    @Nullable
    JSONObject conditions;//产生条件
    @Database(value = "result", saveAsString = true)
    private
    @Nullable
    JSONObject result;//结果

    /**
     * Built from name, which equals compares, so equal rules hash alike.
     */
    @Override
    public int hashCode() {
        // Rules with the same name but a different type or conditions share a hash, and equals
        // still tells them apart.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderRuleInfo)) return false;

        OrderRuleInfo lhs = (OrderRuleInfo) o;
        // JSON objects are compared through toString, so entry order counts: {"a":1,"b":2} and
        // {"b":2,"a":1} built in different insertion order print differently and compare unequal;
        // null matches only null, and _id is not compared.
        return TextUtils.equals(name, lhs.name)
                && type == lhs.type
                && (conditions == null ? lhs.conditions == null
                        : lhs.conditions != null && conditions.toString().equals(lhs.conditions.toString()))
                && (result == null ? lhs.result == null
                        : lhs.result != null && result.toString().equals(lhs.result.toString()));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName());
        sb.append("[");
        sb.append("_id=" + _id);
        sb.append(", name=" + name);
        sb.append(", type=" + type);
        sb.append(", conditions=" + conditions);
        sb.append(", result=" + result);
        sb.append("]");
        return sb.toString();
    }

    @Override
    protected Cursor getFieldCursor(Field field) {
        return null;
    }

    @Identity
    private long _id;

    public OrderRuleInfo() {

    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getConditions() {
        return conditions;
    }

    public void setConditions(JSONObject conditions) {
        this.conditions = conditions;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    /**
     * Reads _id, name, type, then the two JSON strings, the order writeToParcel uses; createJSON
     * rebuilds each string and the cast assumes it yields a JSONObject.
     */
    private OrderRuleInfo(Parcel in) {
        _id = in.readLong();
        name = ParcelUtils.readString(in);
        type = in.readInt();
        conditions = (JSONObject) createJSON(ParcelUtils.readString(in));
        result = (JSONObject) createJSON(ParcelUtils.readString(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        ParcelUtils.writeString(dest, name);
        dest.writeInt(type);
        // Null objects are passed on as null rather than skipped, so the write sequence is the
        // same whatever the data.
        ParcelUtils.writeString(dest, conditions == null ? null : conditions.toString());
        ParcelUtils.writeString(dest, result == null ? null : result.toString());
    }

    /**
     * Android uses this to rebuild rules through the private constructor.
     */
    public static final Parcelable.Creator<OrderRuleInfo> CREATOR = new Parcelable.Creator<OrderRuleInfo>() {
        @Override
        public OrderRuleInfo createFromParcel(Parcel in) {
            return new OrderRuleInfo(in);
        }

        @Override
        public OrderRuleInfo[] newArray(int size) {
            return new OrderRuleInfo[size];
        }
    };

    @Override
    public OrderRuleInfo parseJSON(JSONObject jsonObject) throws JSONException {
        // Delegates to BaseBean and narrows the return type to OrderRuleInfo.
        return (OrderRuleInfo) super.parseJSON(jsonObject);
    }

    @Override
    public OrderRuleInfo parseCursor(Cursor cursor) {
        return (OrderRuleInfo) super.parseCursor(cursor);
    }

}
