/*
 * Stand-in written for this project for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq).
 * It is not the original SDK; it offers only what this app's code calls.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
