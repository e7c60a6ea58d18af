/*
 * A row in the question list. bind fills in the title, created time and last answer, picks a
 * status icon, and shows an unread badge. It must be called only after the views are in place.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.QuestionInfo;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 留言列表项
 */
@EViewGroup(R.layout.list_item_question)
public class QuestionListItem extends LinearLayout {

	@ViewById(R.id.title)
	TextView mTitleView;
	@ViewById(R.id.time)
	TextView mTimeView;
	@ViewById(R.id.last_answer_content)
	TextView mLastAnswerContentView;
	@ViewById(R.id.state)
	ImageView mStateView;
	@ViewById(R.id.count_text_view)
	TextView mCountTextView;
	@Bean
	WebClientHelper mWebClientHelper;
	@Bean
	SQLiteHelper mSQLiteHelper;

	public QuestionListItem(Context context) {
		super(context);
	}

	public QuestionListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionListItem bind(QuestionInfo info) {
		int unreadCount = info.getUnreadCount();
		mTitleView.setText(info.getTitle());
		mTimeView.setText(info.getCreated());
		mLastAnswerContentView.setText(info.getLastAnswerContent());
		// Status 1 and status 0 each have their own icon, and any other value uses a third. Status
		// 0 also sets the unread count to zero, so those rows never show a badge.
		switch (info.getStatus()) {
		case 1: {
			mStateView.setImageResource(R.mipmap.ic_undispose);
			break;
		}
		case 0: {
			mStateView.setImageResource(R.mipmap.ic_complete);
			unreadCount = 0;
			break;
		}
		default: {
			mStateView.setImageResource(R.mipmap.ic_dispose);
			break;
		}
		}
		// The badge shows only for a positive count; otherwise its background and text are
		// cleared.
		if(unreadCount > 0){
			mCountTextView.setBackgroundResource(R.drawable.corner_mark);
			mCountTextView.setText(String.valueOf(unreadCount));
		}else{
			mCountTextView.setBackgroundResource(android.R.color.transparent);
			mCountTextView.setText("");
		}
		return this;
	}

}
