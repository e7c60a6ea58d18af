/*
 * A list row that shows one of three record kinds: a daily order, an examine order or a bulletin,
 * chosen by the mode passed to bind. bind casts the bean to the class for that mode and fills the
 * code, time, status text, status colour and time label. It then applies rules shared by all
 * modes, which hide the time when it is empty and hide prices when settings say so. The pay and
 * detail click handlers open other screens with the order code of the daily order last bound.
 * Views and the settings pref are injected by the SimplyTwoLineListItem_ subclass, so bind only
 * works on an inflated instance.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.BillDetailActivity_;
import cn.valrolor.shopkeeper.PayOrderActivity_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.database.bean.DailyOrderInfo;
import cn.valrolor.shopkeeper.database.bean.ExamineOrderInfo;
import cn.valrolor.shopkeeper.pref.SettingPref_;

import com.pridevel.BaseBean;

import java.text.NumberFormat;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.simply_two_line_list_item)
public class SimplyTwoLineListItem extends LinearLayout {
	// 今日订单
	public static final int MODE_ORDER = 0;
	// 审核单
	public static final int MODE_EXAMINE_ORDER = 1;
	// 公告信息
	public static final int MODE_BULLETIN = 2;
	
	@ViewById(R.id.time)
	TextView mTime;// 时间
	@ViewById(R.id.bill_fee)
	TextView mBillFee;// 账单总金额
	@ViewById(R.id.bill_status)
	TextView mBillStatus;// 账单状态 未付款、已付款
	@ViewById(R.id.now_order_state)
	TextView mSateTextView;// 订单状态
	@ViewById(R.id.code)
	TextView mCode;// 订单编号
	@ViewById(R.id.pay_button)
	Button mPayButton;// 支付按钮
	@ViewById(R.id.rl_pay)
	RelativeLayout mRL_pay;// 是否显示支付布局
	@ViewById(R.id.time_name)
	TextView mTimeName;// 时间名称
	@ViewById(R.id.tv_detail)
	TextView tv_detail;// 类似于超链接 单击跳转到账单详细
	@ViewById(R.id.ll_money)
	LinearLayout ll_money;// 账单总金额布局，在公告、审核单 两条目里不显示
	@Pref
	SettingPref_ mSettingPref;

	/**
	 * Set only inside the click handlers, from the daily order last bound.
	 */
	private String order_code;
	/**
	 * Assigned only when bind takes the daily-order branch; pay and detail read it.
	 */
	private DailyOrderInfo dailyOrder;// 每日订单数据格式

	private NumberFormat nf;// 用于格式化数字

	public SimplyTwoLineListItem(Context context) {
		super(context);
	}

	public SimplyTwoLineListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param mode
	 *            传入的类型，与上面定的MODE=0 ，1，2 三种，其他值按今日订单处理
	 * @param baseBean
	 *            对应类型的数据
	 */
	public SimplyTwoLineListItem bind(int mode, BaseBean baseBean) {
		// Start empty; each mode branch overwrites both. The getters may return null, which
		// TextUtils.isEmpty below also treats as no time.
		String code = "";
		String time = "";
		// 获取返回一个被用于格式化数字的 NumberFormat 实例
		nf = NumberFormat.getInstance();
		// 设置格式化结果中可包含的小数位数目的 最大值
		nf.setMaximumFractionDigits(2);
		// default is listed first but still catches every mode other than 1 and 2, so for example
		// mode 7 is handled as a daily order, and baseBean must then be a DailyOrderInfo or the
		// cast below throws ClassCastException.
		switch (mode) {
		default:
			mRL_pay.setVisibility(View.VISIBLE);
			// 点击详细可跳到详细页面，所以设置样式
			tv_detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

			tv_detail.getPaint().setAntiAlias(true);

			// 如果是默认显示支付按钮 ，每日订单详细显示
			if (mSettingPref.app_pay().get().equals("1")) {
				mPayButton.setVisibility(View.VISIBLE);
			} else {
				mPayButton.setVisibility(View.GONE);
			}

			dailyOrder = (DailyOrderInfo) baseBean;
			code = dailyOrder.getOrderCode();
			int order_status;
			// A cancelled order is forced to -1 whatever its stored status, so it falls into the
			// default case of the status switch.
			if (dailyOrder.isCanceled()) {
				order_status = -1;
			} else {
				order_status = dailyOrder.getStatus();
			}
			time = dailyOrder.getModified();

			// The fee is boxed as a Double so it matches the format argument of the subtotal
			// string.
			mBillFee.setText(getContext().getString(
					R.string.fragment_pending_submission_detail_subtotal_title,
					Double.valueOf(dailyOrder.getBillFee())));

			// 是否付款 1未付款 2部分付款 3已付款
			switch (dailyOrder.getPay_flg()) {
			case 1:
				mBillStatus.setText("未支付");
				break;
			case 2:
				mBillStatus.setText("部分支付");
				break;
			case 3:
				// INVISIBLE rather than GONE keeps the button's space, so a paid row keeps the
				// same layout as an unpaid one.
				mPayButton.setVisibility(View.INVISIBLE);
				mBillStatus.setText("已支付");
				break;
			}

			// 订单状态 n 1待确认 2待审批 3待出库 4待送货 5待审核交收 6结单 -1已撤销
			switch (order_status) {
			case 1:
				mSateTextView
						.setText(R.string.now_order_state_not_confirmed);
				mSateTextView.setTextColor(getResources().getColor(
						R.color.red));
				mTimeName.setText(R.string.title_order_created_time);
				break;
			case 2:
				mSateTextView
						.setText(R.string.now_order_state_not_approve);
				mSateTextView.setTextColor(getResources().getColor(
						R.color.red));
				mTimeName.setText(R.string.title_order_confirmed_time);
				break;
			case 3:
				mSateTextView
						.setText(R.string.now_order_state_not_out_stock);
				mSateTextView.setTextColor(getResources().getColor(
						R.color.red));
				mTimeName.setText(R.string.title_order_approve_time);
				break;
			case 4:
				mSateTextView
						.setText(getContext()
								.getString(
										R.string.now_order_state_not_delivery));
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.holo_green_light));
				mTimeName.setText(R.string.title_order_out_stock_time);
				break;
			case 5:
				mSateTextView
						.setText(getContext()
								.getString(
										R.string.now_order_state_not_examine));
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.holo_orange_light));
				mTimeName.setText(R.string.title_order_delivery_time);
				break;
			case 6:
				mSateTextView
						.setText(getContext().getString(
								R.string.now_order_state_finished));
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.holo_blue_bright));
				mTimeName.setText(R.string.title_order_examine_time);
				break;
			default:
				mPayButton.setVisibility(View.GONE);
				mSateTextView.setText(getContext().getString(
						R.string.now_order_state_cancel));
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.secondary_text_light_nodisable));
				mTimeName.setText(R.string.title_order_cancel_time);
				break;
			}
			break;

		case MODE_EXAMINE_ORDER:
			// Examine orders carry no amount, so the money row is hidden.
			ll_money.setVisibility(View.GONE);
			ExamineOrderInfo examineOrder = (ExamineOrderInfo) baseBean;
			code = examineOrder.getExamineCode();
			int status = examineOrder.getStatus();
			time = examineOrder.getModified();
			// 审核单状态 n 1已完成 其他待审核
			switch (status) {
			case 1:
				mSateTextView.setText(getContext().getString(
						R.string.examine_order_state_finished));
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.holo_blue_bright));
				mTimeName.setText(R.string.title_order_examine_time);
				break;
			default:
				mSateTextView.setText(getContext().getString(
						R.string.examine_order_state_new));
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.holo_orange_light));
				mTimeName.setText(R.string.title_order_delivery_time);
				break;
			}
			break;

		case MODE_BULLETIN:
			ll_money.setVisibility(View.GONE);

			BulletinInfo bulletin = (BulletinInfo) baseBean;
			// A bulletin has no order code, so its title is shown in the code view.
			code = bulletin.getTitle();
			int read_status = bulletin.getRead();
			time = bulletin.getPublished();
			// Only read flag 1 counts as read; every other value shows unread. Both cases use the
			// created-time label.
			switch (read_status) {
			case 1:
				mSateTextView.setText(R.string.bulletin_already_read);
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.holo_blue_bright));
				mTimeName.setText(R.string.bulletin_created_time);
				break;
			default:
				mSateTextView.setText(R.string.bulletin_not_read);
				mSateTextView.setTextColor(getResources().getColor(
						android.R.color.holo_orange_light));
				mTimeName.setText(R.string.bulletin_created_time);
				break;
			}
			break;
		}
		mCode.setText(code);
		// An empty or null time hides both the value and its label. INVISIBLE keeps the row height
		// the same as rows that show a time.
		if (TextUtils.isEmpty(time)) {
			mTime.setVisibility(INVISIBLE);
			mTimeName.setVisibility(View.INVISIBLE);
		} else {
			mTime.setVisibility(VISIBLE);
			mTimeName.setVisibility(View.VISIBLE);
			mTime.setText(time);
		}

		// This check runs after the mode switch, so when prices are off it hides the money and pay
		// rows in every mode, even after the daily-order branch made the pay row visible.
		if (!mSettingPref.show_price_to_shop().get()) {// 是否显示价格
			ll_money.setVisibility(View.GONE);
			mRL_pay.setVisibility(View.GONE);
		}
		return this;
	}
	
	@Click(R.id.pay_button)
	protected void pay() {
		// Uses the order from the latest daily-order bind; pageFrom(1) is passed as given to the
		// payment screen.
		order_code = dailyOrder.getOrderCode();
		PayOrderActivity_.intent(getContext()).pageFrom(1).OrderCode(order_code).start();
	}
	
	@Click(R.id.rl_pay)
	protected void detail(){
		order_code = dailyOrder.getOrderCode();
		// The whole pay row, not only the underlined detail text, opens the bill detail screen for
		// the bound order.
		BillDetailActivity_.intent(getContext()).OrderCode(order_code).start();
	}
}
