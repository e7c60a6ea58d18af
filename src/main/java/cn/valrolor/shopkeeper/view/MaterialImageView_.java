/*
 * Subclass of MaterialImageView that inflates the material image layout into itself and fills its
 * mImageView and mApp fields. Constructors call init_ to register the view with its own change
 * notifier and to set mApp from the application singleton. onFinishInflate inflates the layout at
 * most once and fires the notifier, which calls onViewChanged to look up mImageView. The static
 * build methods call onFinishInflate themselves, so an instance created in code has its child view
 * ready on return; when the view is inflated from XML, the framework makes that call.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaterialImageView_ extends MaterialImageView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate so that a second call, from build and then from the
     * framework, does not add the layout's children again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MaterialImageView_(Context context) {
        super(context);
        init_();
    }

    public MaterialImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MaterialImageView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static MaterialImageView build(Context context) {
        MaterialImageView_ instance = new MaterialImageView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.material_image, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Registration goes to this instance's notifier, which is current only briefly; the notifier
     * that was current before is put back afterwards.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MaterialImageView build(Context context, AttributeSet attrs) {
        MaterialImageView_ instance = new MaterialImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MaterialImageView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MaterialImageView_ instance = new MaterialImageView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        // mImageView is null until this runs.
        mImageView = hasViews.internalFindViewById(R.id.imageview);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
