/*
 * Stand-in written for this project for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq).
 * It is not the original SDK; it offers only what this app's code calls.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Asks WeChat to pay a prepaid order.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
