/*
 * Holds one account record as a BaseBean that can travel through an Android Parcel: identifiers,
 * table, creator and checkout data, money amounts, print and cash-box counters and a comment.
 * writeToParcel writes every field in one fixed order. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together. hashCode
 * uses only guid, while equals also requires most other fields to match. The accessors store
 * whatever they are given, and state is a plain int for which the STATE_ constants name values.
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

@BeanClass
@JSON("Account")
public class AccountInfo extends BaseBean {

    /**
     * The three STATE_ values are the ones named for the state field; setState and the Parcel
     * constructor accept any int without checking it against them.
     */
    public static final int STATE_NEW = 0; // 新账单，未下单
    public static final int STATE_ORDER = 1; // 已下单
    public static final int STATE_CALL = 2; // 已叫号

    @Identity
    private long _id;

    /**
     * guid is the sole input to hashCode, so changing it while the account sits in a HashSet or is
     * a HashMap key leaves it in the wrong bucket, where lookups no longer find it.
     */
    private String guid;

    @JSON("account_code")
    private String accountCode;
    private int number;

    @JSON("table_code")
    private String tableCode;
    @JSON("table_guid")
    private String tableGUID;
    private int state;

    @JSON("created_id")
    private int createdID;
    @JSON("created_user_id")
    private String createdUserID;
    private String created;

    @JSON("checkoutid")
    private int checkoutID;
    @JSON("checkout_user_id")
    private String checkoutUserID;
    @JSON("checkedout")
    private String checkedOut;

    /**
     * Amounts are held as double, so a sum such as 0.1 + 0.2 is stored as 0.30000000000000004
     * rather than 0.3; this matters because equals compares these fields exactly.
     */
    private double total;
    @JSON("serve_fee")
    private double serveFee;
    private double receivable;
    private double received;
    private double discount;
    /**
     * wipedot is an int, unlike the double amounts around it, and is parcelled with
     * writeInt/readInt to match.
     */
    private int wipedot;

    private double cash;
    @JSON("credit_card")
    private double creditCard;

    private double coupon;
    private double payment1;
    private double payment2;

    @JSON("print_count")
    private int printCount;
    @JSON("open_cashbox_count")
    private int openCashboxCount;

    private String comment;

    /**
     * Leaves every field at its Java default (0, 0.0 or null), so state starts at 0, the value of
     * STATE_NEW.
     */
    public AccountInfo() {
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild AccountInfo objects from
     * a Parcel; createFromParcel delegates to the private Parcel constructor, and newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {

        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, from _id through comment. A
     * Parcel carries no field names, so adding, removing or moving one read without the matching
     * write shifts every later value, for example reading an int where a double was written.
     */
    private AccountInfo(Parcel source) {
        this._id = source.readLong();
        // Each string is read with ParcelUtils.readString because writeToParcel wrote it with
        // ParcelUtils.writeString; keep the two sides on the same helper pair.
        this.guid = ParcelUtils.readString(source);
        this.accountCode = ParcelUtils.readString(source);
        this.number = source.readInt();
        this.tableCode = ParcelUtils.readString(source);
        this.tableGUID = ParcelUtils.readString(source);
        this.state = source.readInt();
        this.createdID = source.readInt();
        this.createdUserID = ParcelUtils.readString(source);
        this.created = ParcelUtils.readString(source);
        this.checkoutID = source.readInt();
        this.checkoutUserID = ParcelUtils.readString(source);
        this.checkedOut = ParcelUtils.readString(source);
        this.total = source.readDouble();
        this.serveFee = source.readDouble();
        this.receivable = source.readDouble();
        this.received = source.readDouble();
        this.discount = source.readDouble();
        this.wipedot = source.readInt();
        this.cash = source.readDouble();
        this.creditCard = source.readDouble();
        this.coupon = source.readDouble();
        this.payment1 = source.readDouble();
        this.payment2 = source.readDouble();
        this.printCount = source.readInt();
        this.openCashboxCount = source.readInt();
        this.comment = ParcelUtils.readString(source);
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no
     * CONTENTS_FILE_DESCRIPTOR flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted; the output is the same whether or not PARCELABLE_WRITE_RETURN_VALUE
     * is set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the Parcel constructor reads, starting with the long _id,
        // so both sides must begin with writeLong/readLong.
        dest.writeLong(this._id);
        ParcelUtils.writeString(dest, this.guid);
        ParcelUtils.writeString(dest, this.accountCode);
        dest.writeInt(this.number);
        ParcelUtils.writeString(dest, this.tableCode);
        ParcelUtils.writeString(dest, this.tableGUID);
        dest.writeInt(this.state);
        dest.writeInt(this.createdID);
        ParcelUtils.writeString(dest, this.createdUserID);
        ParcelUtils.writeString(dest, this.created);
        dest.writeInt(this.checkoutID);
        ParcelUtils.writeString(dest, this.checkoutUserID);
        ParcelUtils.writeString(dest, this.checkedOut);
        dest.writeDouble(this.total);
        dest.writeDouble(this.serveFee);
        dest.writeDouble(this.receivable);
        dest.writeDouble(this.received);
        dest.writeDouble(this.discount);
        dest.writeInt(this.wipedot);
        dest.writeDouble(this.cash);
        dest.writeDouble(this.creditCard);
        dest.writeDouble(this.coupon);
        dest.writeDouble(this.payment1);
        dest.writeDouble(this.payment2);
        dest.writeInt(this.printCount);
        dest.writeInt(this.openCashboxCount);
        ParcelUtils.writeString(dest, this.comment);
    }

    /**
     * Built from guid, which equals compares, so equal accounts hash alike.
     */
    @Override
    public int hashCode() {
        // A null guid hashes to 0, which agrees with equals, where TextUtils.equals treats two
        // null guids as equal.
        return guid != null ? guid.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        // Because this identity check runs before any double is compared, it is what lets an
        // account holding a NaN amount equal itself, since NaN == NaN is false.
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a
        // NullPointerException; subclasses of AccountInfo pass this test.
        if (!(o instanceof AccountInfo)) {
            return false;
        }
        AccountInfo lhs = (AccountInfo) o;
        // TextUtils.equals treats two nulls as equal but null and "" as different, so comments of
        // null and "" make two accounts unequal. Amounts compare with ==, where 0.0 equals -0.0.
        // The local _id is not compared.
        return TextUtils.equals(this.guid, lhs.guid)
                && TextUtils.equals(this.accountCode, lhs.accountCode)
                && this.number == lhs.number
                && TextUtils.equals(this.tableCode, lhs.tableCode)
                && TextUtils.equals(this.tableGUID, lhs.tableGUID)
                && this.createdID == lhs.createdID
                && TextUtils.equals(this.createdUserID, lhs.createdUserID)
                && TextUtils.equals(this.created, lhs.created)
                && this.checkoutID == lhs.checkoutID
                && TextUtils.equals(this.checkoutUserID, lhs.checkoutUserID)
                && TextUtils.equals(this.checkedOut, lhs.checkedOut)
                && this.total == lhs.total
                && this.serveFee == lhs.serveFee
                && this.receivable == lhs.receivable
                && this.received == lhs.received
                && this.discount == lhs.discount
                && this.wipedot == lhs.wipedot
                && this.cash == lhs.cash
                && this.creditCard == lhs.creditCard
                && this.coupon == lhs.coupon
                && this.payment1 == lhs.payment1
                && this.payment2 == lhs.payment2
                && this.printCount == lhs.printCount
                && this.openCashboxCount == lhs.openCashboxCount
                && TextUtils.equals(this.comment, lhs.comment);
    }

    @Override
    public String toString() {
        // Produces a one-line debug string with the class name followed by the fields in parcel
        // order; a freshly constructed account shows _id=0, guid=null and 0.0 for each amount.
        return new StringBuilder()
                .append(getClass().getName())
                .append("[_id=").append(this._id)
                .append(", guid=").append(this.guid)
                .append(", accountGUID=").append(this.accountCode)
                .append("number=").append(this.number)
                .append(", tableCode=").append(this.tableCode)
                .append(", tableGUID=").append(this.tableGUID)
                .append(", state=").append(this.state)
                .append(", createdID=").append(this.createdID)
                .append(", createdUserID=").append(this.createdUserID)
                .append(", created=").append(this.created)
                .append(", checkoutID=").append(this.checkoutID)
                .append(", checkoutUserID=").append(this.checkoutUserID)
                .append(", checkedOut=").append(this.checkedOut)
                .append(", total=").append(this.total)
                .append(", serveFee=").append(this.serveFee)
                .append(", receivable=").append(this.receivable)
                .append(", received=").append(this.received)
                .append(", discount=").append(this.discount)
                .append(", wipedot=").append(this.wipedot)
                .append(", cash=").append(this.cash)
                .append(", creditCard=").append(this.creditCard)
                .append(", coupon=").append(this.coupon)
                .append(", payment1=").append(this.payment1)
                .append(", payment2=").append(this.payment2)
                .append(", printCount=").append(this.printCount)
                .append(", openCashboxCount=").append(this.openCashboxCount)
                .append(", comment=").append(this.comment).append("]")
                .toString();
    }

    @Override
    protected Cursor getFieldCursor(Field field) {
        return null;
    }

    public long get_id() {
        return this._id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * Setting guid changes hashCode; see the note on the field before calling setGUID on an
     * account held in a hash collection.
     */
    public String getGUID() {
        return this.guid;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public String getAccountCode() {
        return this.accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public int getNumber() {
        return this.number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTableCode() {
        return this.tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getTableGUID() {
        return this.tableGUID;
    }

    public void setTableGUID(String tableGUID) {
        this.tableGUID = tableGUID;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCreatedID() {
        return this.createdID;
    }

    public void setCreatedID(int createdID) {
        this.createdID = createdID;
    }

    public String getCreatedUserID() {
        return this.createdUserID;
    }

    public void setCreatedUserID(String createdUserID) {
        this.createdUserID = createdUserID;
    }

    public String getCreated() {
        return this.created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public int getCheckoutID() {
        return this.checkoutID;
    }

    public void setCheckoutID(int checkoutID) {
        this.checkoutID = checkoutID;
    }

    public String getCheckoutUserID() {
        return this.checkoutUserID;
    }

    public void setCheckoutUserID(String checkoutUserID) {
        this.checkoutUserID = checkoutUserID;
    }

    public String getCheckedOut() {
        return this.checkedOut;
    }

    public void setCheckedOut(String checkedOut) {
        this.checkedOut = checkedOut;
    }

    public double getTotal() {
        return this.total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getServeFee() {
        return this.serveFee;
    }

    public void setServeFee(double serveFee) {
        this.serveFee = serveFee;
    }

    public double getReceivable() {
        return this.receivable;
    }

    public void setReceivable(double receivable) {
        this.receivable = receivable;
    }

    public double getReceived() {
        return this.received;
    }

    public void setReceived(double received) {
        this.received = received;
    }

    public double getDiscount() {
        return this.discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getWipedot() {
        return this.wipedot;
    }

    public void setWipedot(int wipedot) {
        this.wipedot = wipedot;
    }

    public double getCash() {
        return this.cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public double getCreditCard() {
        return this.creditCard;
    }

    public void setCreditCard(double creditCard) {
        this.creditCard = creditCard;
    }

    public double getCoupon() {
        return this.coupon;
    }

    public void setCoupon(double coupon) {
        this.coupon = coupon;
    }

    public double getPayment1() {
        return this.payment1;
    }

    public void setPayment1(double payment1) {
        this.payment1 = payment1;
    }

    public double getPayment2() {
        return this.payment2;
    }

    public void setPayment2(double payment2) {
        this.payment2 = payment2;
    }

    public int getPrintCount() {
        return this.printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public int getOpenCashboxCount() {
        return this.openCashboxCount;
    }

    public void setOpenCashboxCount(int openCashboxCount) {
        this.openCashboxCount = openCashboxCount;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
