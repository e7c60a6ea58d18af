/*
 * Turns the softkeybord layout into a working keypad. Each constructor registers the view with its
 * own notifier. onFinishInflate then inflates the layout and fires that notifier, which runs
 * onViewChanged once. onViewChanged attaches click listeners to the key views and finally calls
 * AfterViews, so base-class code in AfterViews can rely on the keys existing.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.valrolor.shopkeeper.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates the softkeybord layout into this view, routes every key to
 * onItemClick and then runs AfterViews. Layouts name this class, not the base class.
 */
public final class SoftKeyboard_
    extends SoftKeyboard
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    /**
     * Per-instance notifier, so notifyViewChanged reaches only this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public SoftKeyboard_(Context context) {
        super(context);
        // Registration must precede inflation, or the notify in onFinishInflate would reach no
        // listener.
        init_();
    }

    public SoftKeyboard_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * The flag keeps the layout from being inflated twice.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.softkeybord, this);
            // Must follow inflate, since onViewChanged looks up the keys just inflated.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to the current static notifier, so this one is
        // swapped in briefly and the previous one restored, leaving any enclosing inflation's
        // listeners untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        int[] keyIds = {
            R.id.softkeybord_1, R.id.softkeybord_2, R.id.softkeybord_3,
            R.id.softkeybord_4, R.id.softkeybord_5, R.id.softkeybord_6,
            R.id.softkeybord_7, R.id.softkeybord_8, R.id.softkeybord_9,
            R.id.softkeybord_zero, R.id.softkeybord_delete, R.id.softkeyboard_clear,
            R.id.softkeybord_dot, R.id.softkeyboard_ok
        };
        for (int keyId : keyIds) {
            View view = hasViews.internalFindViewById(keyId);
            // A key absent from the layout is skipped rather than failing.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Every key shares one handler, and onItemClick tells the keys apart by
                        // the view it receives.
                        SoftKeyboard_.this.onItemClick(view);
                    }

                });
            }
        }
        AfterViews();
    }

}
