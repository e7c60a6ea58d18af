/*
 * Handles the WeChat pay callback and shows the payment result once a second local broadcast
 * delivers it. The SDK gets each incoming intent, from onCreate and from onNewIntent, and calls
 * back onResp. For a pay response, onResp shows a progress indicator, sends a local broadcast, and
 * registers one CodeShowReceiver the first time. The receiver hides the progress, keeps the order
 * code and fills the result views according to the "code" extra. The buttons then either open the
 * order menu or reopen payment for the kept order code. The receiver is unregistered in onDestroy.
 */
package cn.valrolor.shopkeeper.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.OrderMenuActivity_;
import cn.valrolor.shopkeeper.PayOrderActivity_;
import cn.valrolor.shopkeeper.R;

import com.pridevel.component.BaseActivity;
import com.pridevel.util.Log;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
        IWXAPIEventHandler
{

    private IWXAPI api;
    private RelativeLayout submit_success_layout;
    private TextView submit_prompt, submit_order_code, submit_pay_code,
            submit_pay_fail;
    private Button btnOK, btnReTry;
    /**
     * Filled from the result broadcast's order_code extra; the retry button treats the empty
     * string as no order and just closes the screen.
     */
    private String orderCode = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Dispatches to onReq or onResp of this handler; onResp calls initViews itself, so its
        // view fields are set even though initViews runs after this line.
        api.handleIntent(getIntent(), this);
        initViews();
    }

    private void initViews()
    {
        submit_success_layout = (RelativeLayout) findViewById(R.id.submit_success_layout);
        submit_prompt = (TextView) findViewById(R.id.submit_prompt);
        submit_order_code = (TextView) findViewById(R.id.submit_order_code);
        submit_pay_code = (TextView) findViewById(R.id.tv_line1);
        submit_pay_fail = (TextView) findViewById(R.id.tv_line2);
        btnOK = (Button) findViewById(R.id.btnOK);
        btnReTry = (Button) findViewById(R.id.btnReTry);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the order menu without finishing this screen.
                OrderMenuActivity_.intent(WXPayEntryActivity.this).start();
            }
        });
        btnReTry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (orderCode.equals(""))
                {
                    finish();
                }
                else
                {
                    // Hands the kept order code to the payment screen so the same order can be
                    // paid again, then closes this one.
                    PayOrderActivity_.intent(WXPayEntryActivity.this)
                            .OrderCode(orderCode).start();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest callback rather
        // than the one that created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req)
    {

    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Looks up the views and attaches the button listeners again on every response.
        initViews();
        Log.e("wxback", "onPayFinish, errCode = " + resp.errCode);
        // 5: response to a WeChat pay request
        if (resp.getType() == 5)
        {
            // The indicator stays up until CodeShowReceiver hides it when the result broadcast
            // arrives.
            showProgress(true, R.string.query_pay_status);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.valrolor.shopkeeper.getresultfromserver"));
            // One receiver serves every later response too.
            if (null == receiver)
            {
                // Registered only on the first pay response, so repeated callbacks do not add
                // duplicate receivers.
                receiver = new CodeShowReceiver();
                IntentFilter fliter = new IntentFilter(
                        "valrolor.shopkeeper.recultcode");
                LocalBroadcastManager.getInstance(this).registerReceiver(receiver, fliter);
            }
        }
    }

    /**
     * Stays null when no pay response has arrived, which is why onDestroy checks it before
     * unregistering.
     */
    private CodeShowReceiver receiver;

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (null != receiver)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    public class CodeShowReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter admits only this action, so the else branch just hides the progress.
            if (intent.getAction().endsWith("valrolor.shopkeeper.recultcode"))
            {
                showProgress(false, null);
                android.util.Log.e("wxback",
                        "成功接收发回来的广播" + intent.getStringExtra("code"));
                orderCode = intent.getStringExtra("order_code");
                String resultDescripition = intent.getStringExtra("pay_result_description");
                String transaction_id = intent.getStringExtra("transaction_id");
                String balance_code = intent.getStringExtra("balance_bill_record_code");
                // The result layout is shown for every code, success or failure.
                submit_success_layout.setVisibility(View.VISIBLE);
                // Code "1" is success; "3", "4" and any unlisted code offer retry; "2", "5" and
                // "6" show the failure without retry.
                switch (intent.getStringExtra("code"))
                {
                case "1":
                    submit_prompt.setText(R.string.pay_success);
                    submit_order_code.setText("订单号:" + orderCode);
                    // The balance record line is hidden when no balance code came with the result.
                    if(!TextUtils.isEmpty(balance_code))
                    	submit_pay_code.setText("余额支付流水号:" + balance_code);
                    else
                    	submit_pay_code.setVisibility(View.GONE);
                    // On success this line, used for the failure text otherwise, shows the WeChat
                    // transaction number.
                    submit_pay_fail.setText("微信支付交易单号:\n" + transaction_id);
                    btnReTry.setVisibility(View.GONE);
                    break;
                case "2":
                    submit_prompt.setText(R.string.pay_faile);
                    submit_pay_fail.setText(resultDescripition);
                    btnReTry.setVisibility(View.GONE);
                    break;
                case "3":
                    submit_prompt.setText(R.string.pay_faile);
                    submit_pay_fail.setText(resultDescripition);
                    btnReTry.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    submit_prompt.setText(R.string.pay_faile);
                    submit_pay_fail.setText(resultDescripition);
                    btnReTry.setVisibility(View.VISIBLE);
                    break;
                case "5":
                    submit_prompt.setText(R.string.pay_faile);
                    submit_pay_fail.setText(resultDescripition);
                    btnReTry.setVisibility(View.GONE);
                    break;
                case "6":
                    submit_prompt.setText(R.string.pay_faile);
                    submit_pay_fail.setText(resultDescripition);
                    btnReTry.setVisibility(View.GONE);
                    break;
                default:
                    submit_prompt.setText(R.string.pay_faile);
                    submit_pay_fail.setText(resultDescripition);
                    btnReTry.setVisibility(View.VISIBLE);
                    break;
                }
            }
            else
            {
                // Hides the progress for any action that is not the result action, so the
                // indicator never stays stuck.
                showProgress(false, null);
            }
        }
    }
}
