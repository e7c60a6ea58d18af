/*
 * A concrete ExamineChildItem that inflates examine_child into itself once and takes the shared
 * SQLiteHelper instance. onViewChanged looks up each child by id and attaches touch, focus and
 * text-change listeners to the number field. These forward to the base class's handlers, and
 * afterViews runs last. build inflates and wires a row at once; a row made from XML gets the same
 * steps when the framework calls onFinishInflate. Because afterViews runs last, every view field
 * is set before it turns off keyboard input.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExamineChildItem_
    extends ExamineChildItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Stops a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ExamineChildItem_(Context context) {
        super(context);
        init_();
    }

    public ExamineChildItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static ExamineChildItem build(Context context) {
        ExamineChildItem_ instance = new ExamineChildItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.examine_child, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registering while this view's notifier is current attaches the listener to it. The
        // previous notifier is restored afterwards, so outer code sees no change.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Every row uses the same helper object returned by getInstance_.
        mSQLiteHelper = SQLiteHelper_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ExamineChildItem build(Context context, AttributeSet attrs) {
        ExamineChildItem_ instance = new ExamineChildItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mCategoryNameView = ((TextView) hasViews.internalFindViewById(R.id.group_title));
        mCtegoryNum = ((TextView) hasViews.internalFindViewById(R.id.group_title_amount));
        mQueryOrderNumView = ((TextView) hasViews.internalFindViewById(R.id.textview_num_query_order));
        mMemoView = ((TextView) hasViews.internalFindViewById(R.id.item_memo));
        mNameView = ((TextView) hasViews.internalFindViewById(R.id.textview_name));
        mTitleLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.group_title_layout));
        mNumView = ((EditText) hasViews.internalFindViewById(R.id.edittext_num));
        mUnitView = ((TextView) hasViews.internalFindViewById(R.id.textview_unit));
        // If the layout lacks the number field, the other views are still found, and the touch,
        // focus and text listeners are simply not attached.
        if (mNumView!= null) {
            mNumView.setOnTouchListener(new OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Passes on onNumTouch's false return, so this listener does not consume the
                    // touch.
                    return ExamineChildItem_.this.onNumTouch(event, view);
                }

            });
        }
        if (mNumView!= null) {
            mNumView.setOnFocusChangeListener(new OnFocusChangeListener() {


                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ExamineChildItem_.this.focusChangeOnNumView(view, hasFocus);
                }

            });
        }
        // The same view as mNumView, looked up again as a TextView so it can be passed to
        // afterNumChanged.
        TextView view = ((TextView) hasViews.internalFindViewById(R.id.edittext_num));
        if (view!= null) {
            view.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires after every change to the text, including the setText calls made by
                    // bind.
                    ExamineChildItem_.this.afterNumChanged(view, s);
                }

            });
        }
        // Runs only after every field and listener above is set, so afterViews can use mNumView
        // safely.
        afterViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
