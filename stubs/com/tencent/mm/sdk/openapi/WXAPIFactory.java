/*
 * Stand-in written for this project for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory).
 * It is not the original SDK; it offers only what this app's code calls.
 *
 * Billing is not rebuilt and there is no WeChat app here: a pay request is answered at once, as a
 * user who cancels would answer it, so nothing is ever paid.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the app's {@link IWXAPI}.
 */
public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * @return an IWXAPI for the app of context (appId is not needed here)
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    /**
     * sendReq(PayReq) starts the app's own {@code <package>.wxapi.WXPayEntryActivity} with an
     * intent carrying the answer: a pay answer (type 5) with errCode -2 (cancelled, not paid).
     * handleIntent turns that intent back into a {@link PayResp}.
     */
    private static final class StandInWXAPI implements IWXAPI {

        private static final String EXTRA_TYPE = "stand_in_wxapi_type";
        private static final String EXTRA_ERR_CODE = "stand_in_wxapi_err_code";
        private static final int TYPE_PAY = 5;
        private static final int ERR_USER_CANCEL = -2;

        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_TYPE, TYPE_PAY);
            intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != TYPE_PAY) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
