/*
 * Subclass that wires DiscoverActivity through AndroidAnnotations at runtime. onCreate injects the
 * interface preference and the application, then sets the layout, which fires onViewChanged to
 * bind the top bar and the web view and to call afterViews, where the page is loaded.
 * intent(context) returns a builder for starting this activity.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.pref.InterfacePref_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscoverActivity_
    extends DiscoverActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's listener in init_ and is fired by every setContentView variant.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current so the registration in init_ lands on this activity's notifier; it is
        // swapped back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_discover);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before afterViews reads the server URL and account ID from it.
        this.mInterfacePref = new InterfacePref_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mApp = MainApplication_.getInstance();
        afterInject();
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

    public static DiscoverActivity_.IntentBuilder_ intent(Context context) {
        return new DiscoverActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The caller's declared type must match the actual view, or the assignment throws
        // ClassCastException.
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mWebView = hasViews.internalFindViewById(R.id.webview);
        // Runs after both views are assigned, because afterViews uses the top bar and the web
        // view.
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DiscoverActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, DiscoverActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result; other contexts start the activity and ignore
            // requestCode.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
