/*
 * A concrete AnswerListItem that inflates list_item_answer into itself and then fills the base
 * class's view and preference fields. The constructor creates the preference objects and registers
 * this view with its own notifier. Inflation runs once and triggers onViewChanged, which looks up
 * each child by id. build inflates at once; a row made from XML inflates when the framework calls
 * onFinishInflate.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerListItem_
    extends AnswerListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * build calls onFinishInflate itself and the framework may call it again, so this flag makes
     * the layout inflate only once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AnswerListItem_(Context context) {
        super(context);
        init_();
    }

    public AnswerListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * Use this or the two-argument build rather than the constructor, because only build inflates
     * the layout and fills the view fields.
     */
    public static AnswerListItem build(Context context) {
        AnswerListItem_ instance = new AnswerListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_answer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current so that registerOnViewChangedListener attaches to it,
        // then restores whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mAppPref = new AppPref_(getContext());
        mInterfacePref = new InterfacePref_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AnswerListItem build(Context context, AttributeSet attrs) {
        AnswerListItem_ instance = new AnswerListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null, and bind would then fail when it
        // touches that view.
        mUserLeftImageView = ((ImageView) hasViews.internalFindViewById(R.id.imageview_user_left));
        mUserRightImageView = ((ImageView) hasViews.internalFindViewById(R.id.imageview_user_right));
        mImagesViewGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.linearlayout_images));
        mContentViewGroup = ((LinearLayout) hasViews.internalFindViewById(R.id.linearlayout_content));
        mTimeView = ((TextView) hasViews.internalFindViewById(R.id.time));
        mTextView = ((TextView) hasViews.internalFindViewById(R.id.text));
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
