/*
 * Injects views, settings and click handlers into SimplyTwoLineListItem. Each constructor calls
 * init_, which creates the settings pref wrapper and registers this instance on its own notifier.
 * onFinishInflate inflates simply_two_line_list_item once and fires the notifier. That fires
 * onViewChanged, which fills the view fields and routes clicks on pay_button and rl_pay to pay and
 * detail. The build factories call onFinishInflate straight after construction, so a row made in
 * code is ready for bind.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.pref.SettingPref_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SimplyTwoLineListItem_
    extends SimplyTwoLineListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated a second time when the framework calls onFinishInflate
     * after build already did.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SimplyTwoLineListItem_(Context context) {
        super(context);
        init_();
    }

    public SimplyTwoLineListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static SimplyTwoLineListItem build(Context context) {
        SimplyTwoLineListItem_ instance = new SimplyTwoLineListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.simply_two_line_list_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while this instance registers, and the previous one is
        // restored afterwards so other views are not tied to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Created in init_, before any bind, because bind reads app_pay and show_price_to_shop
        // from it.
        mSettingPref = new SettingPref_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
       	OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SimplyTwoLineListItem build(Context context, AttributeSet attrs) {
        SimplyTwoLineListItem_ instance = new SimplyTwoLineListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Child views are stored in the parent's fields first; each click listener is attached only if
     * its view exists in the inflated layout.
     */
    public void onViewChanged(HasViews hasViews) {
        ll_money = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_money));
        mTime = ((TextView) hasViews.internalFindViewById(R.id.time));
        mBillFee = ((TextView) hasViews.internalFindViewById(R.id.bill_fee));
        mSateTextView = ((TextView) hasViews.internalFindViewById(R.id.now_order_state));
        mBillStatus = ((TextView) hasViews.internalFindViewById(R.id.bill_status));
        mCode = ((TextView) hasViews.internalFindViewById(R.id.code));
        mPayButton = ((Button) hasViews.internalFindViewById(R.id.pay_button));
        mRL_pay = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_pay));
        mTimeName = ((TextView) hasViews.internalFindViewById(R.id.time_name));
        tv_detail = ((TextView) hasViews.internalFindViewById(R.id.tv_detail));
        {
            View view = hasViews.internalFindViewById(R.id.pay_button);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        pay();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.rl_pay);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    public void onClick(View view) {
                        detail();
                    }

                }
                );
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
