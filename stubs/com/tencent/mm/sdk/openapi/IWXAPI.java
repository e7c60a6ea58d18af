/*
 * Stand-in written for this project for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI).
 * It is not the original SDK; it offers only what this app's code calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's line to WeChat; made by {@link WXAPIFactory#createWXAPI}.
 */
public interface IWXAPI {

    /**
     * Sends a request to WeChat, which answers later through the app's entry activity.
     *
     * @return true when the request was sent
     */
    boolean sendReq(BaseReq req);

    /**
     * Hands the answer carried by an intent from WeChat to the handler.
     *
     * @return true when the intent carried an answer
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
