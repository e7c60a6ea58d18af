/*
 * Wires a question list row to its layout and its helpers. Each constructor calls init_, which
 * fetches two helper singletons and registers this instance as a listener on its own notifier.
 * onFinishInflate inflates list_item_question into this view once and fires that notifier. The
 * notifier calls onViewChanged, which looks up the child views and stores them in the parent
 * class's fields. The build factories construct the row and call onFinishInflate at once, so a row
 * created in code has its child views before anyone reads them.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionListItem_
    extends QuestionListItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, because onFinishInflate runs both from build and from the
     * framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public QuestionListItem_(Context context) {
        super(context);
        init_();
    }

    public QuestionListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static QuestionListItem build(Context context) {
        QuestionListItem_ instance = new QuestionListItem_(context);
        // A view built in code gets no onFinishInflate callback from the framework, so it is
        // called here to inflate and bind the child views.
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The layout is inflated with this view as its parent, so internalFindViewById can
            // later find its children through findViewById.
            inflate(getContext(), R.layout.list_item_question, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the register call below attaches to it, then puts
        // back the previous notifier so other views built later are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mWebClientHelper = WebClientHelper_.getInstance_(getContext());
        mSQLiteHelper = SQLiteHelper_.getInstance_(getContext());
       	OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static QuestionListItem build(Context context, AttributeSet attrs) {
        QuestionListItem_ instance = new QuestionListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs only from notifyViewChanged in onFinishInflate; until then all five view fields stay
     * null.
     */
    public void onViewChanged(HasViews hasViews) {
        mLastAnswerContentView = ((TextView) hasViews.internalFindViewById(R.id.last_answer_content));
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.title));
        mStateView = ((ImageView) hasViews.internalFindViewById(R.id.state));
        mCountTextView = ((TextView) hasViews.internalFindViewById(R.id.count_text_view));
        mTimeView = ((TextView) hasViews.internalFindViewById(R.id.time));
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
