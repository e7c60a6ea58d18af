/*
 * Wires BulletinActivity at run time and carries its bulletin list and current position across
 * configuration changes. init_ reads the two boolean extras, injects the application and database
 * helper, restores mBulletins and mCurrentBulletinPosition from the retained holder when one
 * exists, and then calls afterInject; setting the layout then runs afterViews through
 * onViewChanged. onRetainCustomNonConfigurationInstance packs those two fields into a holder
 * beside the superclass's own retained object, and getLastCustomNonConfigurationInstance unwraps
 * it again. The builder can start the screen from a context or from a support fragment.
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

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BulletinActivity_ extends BulletinActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These keys are shared by the builder methods and injectExtras_.
     */
    public static final String EXTRA_ONLY_UNREAD_EXTRA = "extraOnlyUnread";
    public static final String EXTRA_SHOW_LIST_EXTRA = "extraShowList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_bulletin);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        // super is called to get the holder itself, because this class's own override returns only
        // the superclass's object.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        // On a first launch there is no holder, so the fields keep their declared values.
        if (nonConfigurationInstance != null) {
            this.mBulletins = nonConfigurationInstance.mBulletins;
            this.mCurrentBulletinPosition = nonConfigurationInstance.mCurrentBulletinPosition;
        }
        // Restoring happens first, so afterInject already sees the retained list and position.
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

    public static BulletinActivity_.IntentBuilder_ intent(Context context) {
        return new BulletinActivity_.IntentBuilder_(context);
    }

    public static BulletinActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new BulletinActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * The retained fields travel in a holder together with whatever the superclass retains;
     * getLastCustomNonConfigurationInstance still returns only the superclass's object.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder_ nonConfigurationInstancesHolder_ = new NonConfigurationInstancesHolder_();
        nonConfigurationInstancesHolder_.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        // The list reference itself is kept, not a copy, so the recreated activity gets the same
        // list object.
        nonConfigurationInstancesHolder_.mBulletins = this.mBulletins;
        nonConfigurationInstancesHolder_.mCurrentBulletinPosition = this.mCurrentBulletinPosition;
        return nonConfigurationInstancesHolder_;
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            return null;
        }
        // This returns null both when nothing was retained and when the superclass retained
        // nothing.
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No view fields are bound here; afterViews does all of the view setup.
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_ONLY_UNREAD_EXTRA)) {
                // getBoolean gives false if the value stored under the key is not a boolean.
                this.extraOnlyUnread = extras_.getBoolean(EXTRA_ONLY_UNREAD_EXTRA);
            }
            if (extras_.containsKey(EXTRA_SHOW_LIST_EXTRA)) {
                this.extraShowList = extras_.getBoolean(EXTRA_SHOW_LIST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads both flags; a flag missing from it keeps its earlier value.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<BulletinActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BulletinActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), BulletinActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Started from a fragment, the result goes to that fragment; from an activity, to the
         * activity; from any other context the activity is just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public BulletinActivity_.IntentBuilder_ extraOnlyUnread(boolean extraOnlyUnread) {
            return super.extra(EXTRA_ONLY_UNREAD_EXTRA, extraOnlyUnread);
        }

        public BulletinActivity_.IntentBuilder_ extraShowList(boolean extraShowList) {
            return super.extra(EXTRA_SHOW_LIST_EXTRA, extraShowList);
        }
    }

    /**
     * The holder keeps the superclass's retained object plus the two fields; it lives only in
     * memory across a configuration change, not across process death.
     */
    private static class NonConfigurationInstancesHolder_ {

        public ArrayList<BulletinInfo> mBulletins;
        public int mCurrentBulletinPosition;
        public Object superNonConfigurationInstance;
    }
}
