/*
 * Stand-in written for this project for the WeChat SDK
 * (com.tencent.mm.sdk.openapi.IWXAPIEventHandler). It is not the original SDK; it offers only what
 * this app's code calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what IWXAPI.handleIntent finds in an intent from WeChat.
 */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
