/*
 * A custom title bar with a title, a back icon and a search icon that can be switched on and off.
 * The two-argument constructor reads the title from the topbarTitle attribute, or from a String
 * tag when that is empty. After views are injected, setupTitle shows that title or the app name. A
 * back click goes to the listener set with setOnBackClick if there is one, and otherwise to
 * onBackPressed when the context is an Activity.
 */
package cn.valrolor.shopkeeper.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * 自定义ActionBar View.根据实际需求进行搜索按钮隐藏与显示
 * 
 */
@EViewGroup(R.layout.topbar)
public class Topbar extends RelativeLayout {
	@ViewById(R.id.ic_search_image)
	ImageView mSearchImageView;

	@ViewById(R.id.topbar_title)
	TextView mTitleView;

	@ViewById(R.id.topbar_back)
	ImageView mTopbarBack;

	private String mTitle;

	public Topbar(Context context) {
		super(context);
	}

	public Topbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Only the XML constructor reads the attribute; a Topbar built with just a Context has a
		// null title and shows the app name.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Topbar);
		// 第一个属性为标题
		mTitle = a.getString(R.styleable.Topbar_topbarTitle);
		a.recycle();

		if (TextUtils.isEmpty(mTitle) && getTag() != null) {
			// The tag is cast to String, so any other tag type throws ClassCastException.
			mTitle = (String) getTag();
		}
	}

	public ImageView getTopbarBack() {
		return mTopbarBack;
	}

	/**
	 * 禁用搜索功能
	 */
	public void disableSearch() {
		mSearchImageView.setVisibility(View.GONE);
		// Clearing the listener as well as hiding the icon means a later enableSearch must supply
		// a new one.
		mSearchImageView.setOnClickListener(null);
	}

	/**
	 * 启用搜索功能
	 */
	public void enableSearch(OnClickListener onSearchClickListener) {
		mSearchImageView.setVisibility(View.VISIBLE);
		mSearchImageView.setOnClickListener(onSearchClickListener);
	}

	/**
	 * 初始化标题。
	 */
	@AfterViews
	protected void setupTitle() {
		if (TextUtils.isEmpty(mTitle)) {
			mTitleView.setText(R.string.app_name);
		} else {
			mTitleView.setText(mTitle);
		}
	}

	public void setTitle(int titleRes) {
		try {
			// Any exception, such as from an unknown resource id, is caught and the current title
			// stays.
			mTitleView.setText(getContext().getString(titleRes));
		} catch (Exception e) {

		}
	}

	public void setTitle(String title) {
		// Null or empty titles are ignored, so the current title stays.
		if (!TextUtils.isEmpty(title)) {
			mTitleView.setText(title);
		}
	}

	@Click(R.id.topbar_back)
	protected void onBack(View v) {
		// A custom listener replaces the default back action entirely; with neither a listener nor
		// an Activity context the click does nothing.
		if (mOnBackClickListener != null) {
			mOnBackClickListener.onBackClick(v);
		} else if (getContext() instanceof Activity) {
			((Activity) getContext()).onBackPressed();
		}
	}

	/**
	 * 自定义返回按钮点击监听
	 */
	public interface OnBackClickListener {
		public void onBackClick(View v);
	}

	private OnBackClickListener mOnBackClickListener = null;

	public void setOnBackClick(OnBackClickListener l) {
		mOnBackClickListener = l;
	}

	public void performBackClick() {
		try {
			// Goes through the same click path as a tap, so a listener set with setOnBackClick is
			// honoured.
			findViewById(R.id.topbar_back).performClick();
		} catch (Exception e) {
		}
	}
}
