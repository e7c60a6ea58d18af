/*
 * Reuses the parent WeChat pay callback screen unchanged under this package.
 */
package com.bellator.like.shopkeeper.wxapi;

public class WXPayEntryActivity extends
        cn.valrolor.shopkeeper.wxapi.WXPayEntryActivity
{

}
