/*
 * Stand-in written for this project for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayResp).
 * It is not the original SDK; it offers only what this app's code calls.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a {@link PayReq}.
 */
public class PayResp extends BaseResp {

    /**
     * @return 5, a pay answer
     */
    @Override
    public int getType() {
        return 5;
    }
}
