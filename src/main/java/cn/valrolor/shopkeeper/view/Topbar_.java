package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.valrolor.shopkeeper.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that inflates the topbar layout into this view, assigns the search image,
 * title and back views, wires the back click and then sets the title. Layouts name this class, not
 * the base class. The title attribute is read by the base constructor.
 */
public final class Topbar_
    extends Topbar
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public Topbar_(Context context) {
        super(context);
        init_();
    }

    public Topbar_(Context context, AttributeSet attrs) {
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
            inflate(getContext(), R.layout.topbar, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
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
        mSearchImageView = hasViews.internalFindViewById(R.id.ic_search_image);
        mTitleView = hasViews.internalFindViewById(R.id.topbar_title);
        mTopbarBack = hasViews.internalFindViewById(R.id.topbar_back);
        if (mTopbarBack != null) {
            mTopbarBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Topbar_.this.onBack(view);
                }

            });
        }
        setupTitle();
    }

}
