/*
 * Holds one bill record with its date range, fee amounts, point values, account fields, a status
 * code and three nested JSON arrays. The annotations map each field to a JSON key, and to a
 * database column for the arrays. The class can be rebuilt from a JSON object or a Cursor through
 * the inherited parsing, which is narrowed here to return ErpBillInfo. It also travels between
 * components as a Parcelable: writeToParcel and the private Parcel constructor must handle the
 * same fields in the same order. Arrays cross the parcel as JSON text and are parsed again on
 * arrival.
 */
package cn.valrolor.shopkeeper.database.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.valrolor.shopkeeper.util.ParcelUtils;

import com.pridevel.BaseBean;
import com.pridevel.annotation.Database;
import com.pridevel.annotation.Identity;
import com.pridevel.annotation.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErpBillInfo extends BaseBean {

    @Identity
    private long _id;

    /**
     * All amounts and point values from here to erpAccountCode are kept as the Strings received.
     * Nothing in this class parses them, so callers must convert them before doing arithmetic or
     * comparing them as numbers.
     */
    @JSON("bill_id")
    String billID;

    @JSON("day_from")
    String dayFrom;

    @JSON("day_to")
    String dayTo;

    @JSON("fix_fee")
    String fixFee;

    @JSON("product_fee")
    String productFee;

    @JSON("material_fee")
    String materialFee;

    @JSON("sell_fee")
    String sellFee;

    @JSON("ret_fee")
    String retFee;

    @JSON("save_fee")
    String saveFee;

    @JSON("diff_fee")
    String diffFee;

    @JSON("reward_fee_total")
    String rewardFeeTotal;

    @JSON("other_fee")
    String otherFee;

    @JSON("chk_reward_fee")
    String chkRewardFee;

    @JSON("more_fee_add")
    String moreFeeAdd;

    @JSON("special_fee")
    String specialFee;

    @JSON("qsc")
    String qsc;

    @JSON("qsc_point")
    String qscPoint;

    @JSON("debt")
    String debt;

    @JSON("qualify")
    String qualify;

    @JSON("total_point")
    String totalPoint;

    @JSON("erp_account")
    String erpAccount;

    @JSON("erp_account_code")
    String erpAccountCode;

    /**
     * The JSON key "qa_flg" fills a field named status. It is read and written as an int after
     * erpAccountCode in the parcel.
     */
    @JSON("qa_flg")
    int status;

    /**
     * The saveAsString flag stores the array in the database as text. Column names can differ from
     * JSON keys: this one uses "otherList" for both, while detailList is read from "detail_list"
     * and stored in column "detailList".
     */
    @JSON("otherList")
    @Database(saveAsString = true, value = "otherList")
    JSONArray otherList;

    @JSON("detail_list")
    @Database(saveAsString = true, value = "detailList")
    JSONArray detailList;

    @Database(saveAsString = true, value = "refundDetailList")
    @JSON("refund_detail_list")
    JSONArray refundDetailList;

    /**
     * Used by the platform to rebuild instances from a Parcel. It delegates to the private
     * constructor, so both must stay in step with writeToParcel.
     */
    public static final Parcelable.Creator<ErpBillInfo> CREATOR = new Parcelable.Creator<ErpBillInfo>() {

        @Override
        public ErpBillInfo createFromParcel(Parcel source) {
            return new ErpBillInfo(source);
        }

        @Override
        public ErpBillInfo[] newArray(int size) {
            return new ErpBillInfo[size];
        }
    };

    public ErpBillInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: _id, 22 strings from billID to
     * erpAccountCode, status, then the three arrays as text. Adding or moving a field on one side
     * only shifts every later read and corrupts the object.
     */
    private ErpBillInfo(Parcel source) {
        _id = source.readLong();
        billID = ParcelUtils.readString(source);
        dayFrom = ParcelUtils.readString(source);
        dayTo = ParcelUtils.readString(source);
        fixFee = ParcelUtils.readString(source);
        productFee = ParcelUtils.readString(source);
        materialFee = ParcelUtils.readString(source);
        sellFee = ParcelUtils.readString(source);
        retFee = ParcelUtils.readString(source);
        saveFee = ParcelUtils.readString(source);
        diffFee = ParcelUtils.readString(source);
        rewardFeeTotal = ParcelUtils.readString(source);
        otherFee = ParcelUtils.readString(source);
        chkRewardFee = ParcelUtils.readString(source);
        moreFeeAdd = ParcelUtils.readString(source);
        specialFee = ParcelUtils.readString(source);
        qsc = ParcelUtils.readString(source);
        qscPoint = ParcelUtils.readString(source);
        debt = ParcelUtils.readString(source);
        qualify = ParcelUtils.readString(source);
        totalPoint = ParcelUtils.readString(source);
        erpAccount = ParcelUtils.readString(source);
        erpAccountCode = ParcelUtils.readString(source);
        status = source.readInt();
        // Each array is parsed from its JSON text. A JSONException is logged and replaced by an
        // empty array, so the object is still built with the remaining fields intact.
        try {
            otherList = new JSONArray(ParcelUtils.readString(source));
        } catch (JSONException e) {
            e.printStackTrace();
            otherList = new JSONArray();
        }
        try {
            detailList = new JSONArray(ParcelUtils.readString(source));
        } catch (JSONException e) {
            e.printStackTrace();
            detailList = new JSONArray();
        }
        try {
            refundDetailList = new JSONArray(ParcelUtils.readString(source));
        } catch (JSONException e) {
            e.printStackTrace();
            refundDetailList = new JSONArray();
        }
    }

    /**
     * No file descriptors or other special objects are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors the Parcel constructor's order. The three arrays go last, written as JSON strings
     * through their toString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        ParcelUtils.writeString(dest, billID);
        ParcelUtils.writeString(dest, dayFrom);
        ParcelUtils.writeString(dest, dayTo);
        ParcelUtils.writeString(dest, fixFee);
        ParcelUtils.writeString(dest, productFee);
        ParcelUtils.writeString(dest, materialFee);
        ParcelUtils.writeString(dest, sellFee);
        ParcelUtils.writeString(dest, retFee);
        ParcelUtils.writeString(dest, saveFee);
        ParcelUtils.writeString(dest, diffFee);
        ParcelUtils.writeString(dest, rewardFeeTotal);
        ParcelUtils.writeString(dest, otherFee);
        ParcelUtils.writeString(dest, chkRewardFee);
        ParcelUtils.writeString(dest, moreFeeAdd);
        ParcelUtils.writeString(dest, specialFee);
        ParcelUtils.writeString(dest, qsc);
        ParcelUtils.writeString(dest, qscPoint);
        ParcelUtils.writeString(dest, debt);
        ParcelUtils.writeString(dest, qualify);
        ParcelUtils.writeString(dest, totalPoint);
        ParcelUtils.writeString(dest, erpAccount);
        ParcelUtils.writeString(dest, erpAccountCode);
        dest.writeInt(status);
        // A null array is written as "[]", so after a parcel round trip it comes back as an empty
        // JSONArray, not null. For example, a bill with no otherList arrives with
        // otherList.length() equal to 0.
        ParcelUtils.writeString(dest, otherList == null ? "[]" : otherList.toString());
        ParcelUtils.writeString(dest, detailList == null ? "[]" : detailList.toString());
        ParcelUtils.writeString(dest, refundDetailList == null ? "[]" : refundDetailList.toString());
    }

    /**
     * Uses BaseBean's annotation-driven parsing and casts the result. The cast succeeds only if
     * the base method returns an ErpBillInfo.
     */
    @Override
    public ErpBillInfo parseJSON(JSONObject jsonObject) throws JSONException {
        return (ErpBillInfo) super.parseJSON(jsonObject);
    }

    /**
     * Same narrowing as parseJSON, this time for a database Cursor row.
     */
    @Override
    public ErpBillInfo parseCursor(Cursor cursor) {
        return (ErpBillInfo) super.parseCursor(cursor);
    }

    /**
     * Getters and setters from here on are plain field access with no conversion.
     */
    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getBillID() {
        return billID;
    }

    public void setBillID(String billID) {
        this.billID = billID;
    }

    public String getDayFrom() {
        return dayFrom;
    }

    public void setDayFrom(String dayFrom) {
        this.dayFrom = dayFrom;
    }

    public String getDayTo() {
        return dayTo;
    }

    public void setDayTo(String dayTo) {
        this.dayTo = dayTo;
    }

    public String getFixFee() {
        return fixFee;
    }

    public void setFixFee(String fixFee) {
        this.fixFee = fixFee;
    }

    public String getProductFee() {
        return productFee;
    }

    public void setProductFee(String productFee) {
        this.productFee = productFee;
    }

    public String getMaterialFee() {
        return materialFee;
    }

    public void setMaterialFee(String materialFee) {
        this.materialFee = materialFee;
    }

    public String getSellFee() {
        return sellFee;
    }

    public void setSellFee(String sellFee) {
        this.sellFee = sellFee;
    }

    public String getRetFee() {
        return retFee;
    }

    public void setRetFee(String retFee) {
        this.retFee = retFee;
    }

    public String getSaveFee() {
        return saveFee;
    }

    public void setSaveFee(String saveFee) {
        this.saveFee = saveFee;
    }

    public String getDiffFee() {
        return diffFee;
    }

    public void setDiffFee(String diffFee) {
        this.diffFee = diffFee;
    }

    public String getRewardFeeTotal() {
        return rewardFeeTotal;
    }

    public void setRewardFeeTotal(String rewardFeeTotal) {
        this.rewardFeeTotal = rewardFeeTotal;
    }

    public String getChkRewardFee() {
        return chkRewardFee;
    }

    public void setChkRewardFee(String chkRewardFee) {
        this.chkRewardFee = chkRewardFee;
    }

    public String getMoreFeeAdd() {
        return moreFeeAdd;
    }

    public void setMoreFeeAdd(String moreFeeAdd) {
        this.moreFeeAdd = moreFeeAdd;
    }

    public String getSpecialFee() {
        return specialFee;
    }

    public void setSpecialFee(String specialFee) {
        this.specialFee = specialFee;
    }

    public String getQsc() {
        return qsc;
    }

    public void setQsc(String qsc) {
        this.qsc = qsc;
    }

    public String getQscPoint() {
        return qscPoint;
    }

    public void setQscPoint(String qscPoint) {
        this.qscPoint = qscPoint;
    }

    public String getDebt() {
        return debt;
    }

    public void setDebt(String debt) {
        this.debt = debt;
    }

    public String getQualify() {
        return qualify;
    }

    public void setQualify(String qualify) {
        this.qualify = qualify;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }

    public String getErpAccount() {
        return erpAccount;
    }

    public void setErpAccount(String erpAccount) {
        this.erpAccount = erpAccount;
    }

    public String getErpAccountCode() {
        return erpAccountCode;
    }

    public void setErpAccountCode(String erpAccountCode) {
        this.erpAccountCode = erpAccountCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOtherFee() {
        return otherFee;
    }

    public void setOtherFee(String otherFee) {
        this.otherFee = otherFee;
    }

    /**
     * Returns the field itself rather than a copy. Changing the returned array changes this bean,
     * and the result is null if the array was never set or parsed.
     */
    public JSONArray getOtherList() {
        return otherList;
    }

    public void setOtherList(JSONArray otherList) {
        this.otherList = otherList;
    }

    public JSONArray getDetailList() {
        return detailList;
    }

    public void setDetailList(JSONArray detailList) {
        this.detailList = detailList;
    }

    public JSONArray getRefundDetailList() {
        return refundDetailList;
    }

    public void setRefundDetailList(JSONArray refundDetailList) {
        this.refundDetailList = refundDetailList;
    }
}
