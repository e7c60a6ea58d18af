/*
 * Wraps the image screen: it takes a url string extra and the application, sets the layout, binds
 * the single image view, makes a click on it call iv(), and then runs afterViews. No background or
 * main-thread routing is added here, and init_ ends without an afterInject step. IntentBuilder_
 * carries the url into the intent.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageActivity_ extends ImageActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects this activity as a listener during init_ and fires onViewChanged when the layout is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String URL_EXTRA = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps the registration limited to this activity's
        // creation.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_image);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier made current in onCreate, that is, this activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // The application is the only bean injected here.
        this.mApp = MainApplication_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A later layout change binds iv again and attaches a new click listener to it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImageActivity_.IntentBuilder_ intent(Context context) {
        return new ImageActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field and the click method share the name iv; the listener calls the method, not the
        // view.
        this.iv = hasViews.internalFindViewById(R.id.iv);
        if (this.iv != null) {
            this.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ImageActivity_.this.iv();
                }
            });
        }
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(URL_EXTRA)) {
                // getString returns null when the key holds a null value, so url can be null even
                // when the key is present.
                this.url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again keeps url in step with a replaced intent; a key missing from it
        // keeps the old url.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ImageActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, ImageActivity_.class);
        }

        /**
         * From an activity the result comes back to it; from any other context the activity is
         * just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                // From an activity, the result comes back to it through ActivityCompat with the
                // options bundle.
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public ImageActivity_.IntentBuilder_ url(String url) {
            // Stores the url under URL_EXTRA, the key that injectExtras_ reads.
            return super.extra(URL_EXTRA, url);
        }
    }
}
