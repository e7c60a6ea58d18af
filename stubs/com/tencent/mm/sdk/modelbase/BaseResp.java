/*
 * Stand-in written for this project for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp).
 * It is not the original SDK; it offers only what this app's code calls.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request, handed to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {

    /** 0 done, -2 cancelled by the user (not done) */
    public int errCode;

    /**
     * @return the kind of request answered (5: pay)
     */
    public abstract int getType();
}
