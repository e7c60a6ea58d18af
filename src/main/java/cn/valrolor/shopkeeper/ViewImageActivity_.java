/*
 * Prepares ViewImageActivity with the image URL and path taken from its intent, plus preferences,
 * the application and the web helper. After the layout is set, it binds the image view and a back
 * control. It can be launched from a context or from a support fragment, and the builder decides
 * whether a result goes to that fragment, to an activity or nowhere.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewImageActivity_ extends ViewImageActivity implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in init_ and fires it after each setContentView, so the
     * image view is bound once the layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by the builder's extraImageUrl and extraImagePath methods and by injectExtras_,
     * so the writer and the reader must agree on them.
     */
    public static final String EXTRA_IMAGE_URL_EXTRA = "extraImageUrl";
    public static final String EXTRA_IMAGE_PATH_EXTRA = "extraImagePath";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs after the extras and helpers are assigned.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which assigns mImageView and then calls afterViews.
        setContentView(R.layout.activity_view_image);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read first, so both image fields hold the intent's values before the helpers
        // are assigned.
        injectExtras_();
        this.mAppPref = new AppPref_(this);
        this.mApp = MainApplication_.getInstance();
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static ViewImageActivity_.IntentBuilder_ intent(Context context) {
        return new ViewImageActivity_.IntentBuilder_(context);
    }

    public static ViewImageActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ViewImageActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The back control is needed only for its listener, so it stays local; only the image view
        // is kept as a field.
        View view_back = hasViews.internalFindViewById(R.id.back);
        this.mImageView = hasViews.internalFindViewById(R.id.imageview);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping the back control behaves like the system back key.
                    ViewImageActivity_.this.onBackPressed();
                }
            });
        }
        // Runs after mImageView is assigned and the back listener is attached.
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_IMAGE_URL_EXTRA)) {
                // Each extra is read on its own, so either, both or neither field may be set from
                // the intent.
                this.extraImageUrl = extras_.getString(EXTRA_IMAGE_URL_EXTRA);
            }
            if (extras_.containsKey(EXTRA_IMAGE_PATH_EXTRA)) {
                this.extraImagePath = extras_.getString(EXTRA_IMAGE_PATH_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads both extras for the new intent. A key the new intent lacks leaves that field's
        // previous value.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<ViewImageActivity_.IntentBuilder_> {

        /**
         * Set only by the fragment constructor. When it is non-null, startForResult delivers the
         * result to this fragment instead of the activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ViewImageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its host activity becomes the builder's
            // context.
            super(fragment.getActivity(), ViewImageActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Started from a fragment, the result goes to that fragment; from an activity, to the
         * activity; from any other context the activity is just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // Going through the fragment sends the result to the fragment's own
                // onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public ViewImageActivity_.IntentBuilder_ extraImageUrl(String extraImageUrl) {
            // Example: intent(ctx).extraImageUrl(url).extraImagePath(path) puts both strings in
            // the intent, and injectExtras_ copies them into the fields. Each call returns the
            // builder for chaining.
            return super.extra(EXTRA_IMAGE_URL_EXTRA, extraImageUrl);
        }

        public ViewImageActivity_.IntentBuilder_ extraImagePath(String extraImagePath) {
            return super.extra(EXTRA_IMAGE_PATH_EXTRA, extraImagePath);
        }
    }
}
