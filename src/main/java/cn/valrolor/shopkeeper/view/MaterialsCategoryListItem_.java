/*
 * Subclass of MaterialsCategoryListItem that inflates the category row layout and assigns its
 * three view fields. Constructors register the row with a private change notifier through init_.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged to look the
 * views up by ID. The build methods call onFinishInflate directly so a row made in code can be
 * bound at once, and rows inflated from XML get the call from the framework. Unlike the image
 * views, there is no application field to set here.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaterialsCategoryListItem_ extends MaterialsCategoryListItem
        implements HasViews, OnViewChangedListener {

    /**
     * Prevents a second inflation when onFinishInflate is reached both from build and from the
     * framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MaterialsCategoryListItem_(Context context) {
        super(context);
        init_();
    }

    public MaterialsCategoryListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static MaterialsCategoryListItem build(Context context) {
        MaterialsCategoryListItem_ instance = new MaterialsCategoryListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.list_item_materials_category, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this row's notifier current only while registering, then restores whichever
        // notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MaterialsCategoryListItem build(Context context, AttributeSet attrs) {
        MaterialsCategoryListItem_ instance = new MaterialsCategoryListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        mIntentView = hasViews.internalFindViewById(R.id.intent_view);
        mCategoryNum = hasViews.internalFindViewById(R.id.category_num);
        mCategoryName = hasViews.internalFindViewById(R.id.category_name);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
