/*
 * Subclass of MySearchView that inflates the search bar layout and connects its views and
 * handlers. Constructors register the view with a private change notifier in init_.
 * onFinishInflate inflates the layout once and fires that notifier. onViewChanged then assigns the
 * three view fields, sends clicks on the clear icon to delete, and sends each completed text edit
 * to textChange. The build methods call onFinishInflate so instances created in code are wired on
 * return, and XML inflation gets the call from the framework; until then the fields are null and
 * no handler is attached.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MySearchView_ extends MySearchView
        implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout and its handlers from being attached twice when onFinishInflate is reached
     * twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MySearchView_(Context context) {
        super(context);
        init_();
    }

    public MySearchView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MySearchView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MySearchView build(Context context) {
        MySearchView_ instance = new MySearchView_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.search_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is current only during registration, and the previously current one
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MySearchView build(Context context, AttributeSet attrs) {
        MySearchView_ instance = new MySearchView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MySearchView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MySearchView_ instance = new MySearchView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mSearchBackImage = hasViews.internalFindViewById(R.id.search_back);
        ivDelete = hasViews.internalFindViewById(R.id.search_iv_delete);
        etInput = hasViews.internalFindViewById(R.id.search_et_input);
        {
            // Each handler is attached only if its view is found, so a layout lacking the ID
            // leaves that action unwired instead of failing.
            View view = hasViews.internalFindViewById(R.id.search_iv_delete);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        MySearchView_.this.delete();
                    }

                });
            }
        }
        {
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.search_et_input));
            if (view != null) {
                // Only afterTextChanged does any work: it hands the same TextView to textChange,
                // which reads the full current text rather than the changed range.
                view.addTextChangedListener(new TextWatcher() {

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void afterTextChanged(Editable s) {
                        MySearchView_.this.textChange(view);
                    }

                });
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
