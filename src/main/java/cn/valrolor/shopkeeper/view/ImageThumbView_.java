/*
 * Subclass of ImageThumbView that builds its layout and fills its injected fields. Each
 * constructor runs init_, which registers the view with its own change notifier and sets mApp.
 * onFinishInflate then inflates the thumbnail layout once and fires that notifier, whose callback
 * onViewChanged looks up the image and remove-button views. Those view fields are null until
 * onFinishInflate has run, so the static build methods call it directly for instances created in
 * code, while views inflated from XML get the call from the framework.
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

public final class ImageThumbView_ extends ImageThumbView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice, since onFinishInflate can be reached both from
     * build and from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageThumbView_(Context context) {
        super(context);
        init_();
    }

    public ImageThumbView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ImageThumbView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ImageThumbView build(Context context) {
        ImageThumbView_ instance = new ImageThumbView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.web_image_thumb, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only while registering, and the previously current
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApplication_.getInstance();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ImageThumbView build(Context context, AttributeSet attrs) {
        ImageThumbView_ instance = new ImageThumbView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ImageThumbView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ImageThumbView_ instance = new ImageThumbView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Runs once per inflation; if either ID is missing from the layout, its field stays null.
     */
    public void onViewChanged(HasViews hasViews) {
        mImageView = hasViews.internalFindViewById(R.id.imageview);
        removeImage = hasViews.internalFindViewById(R.id.remove_image);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        return findViewById(id);
    }

}
