/*
 * Wires CampaignActivity at run time. init_ reads the type and campaign-list extras and injects
 * the application; setting the layout then binds the list view and calls afterViews. The builder
 * can put the campaign list into the intent as a parcelable array list, which injectExtras_ reads
 * back under the same key.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import cn.valrolor.shopkeeper.database.bean.CampaignInfo;

import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CampaignActivity_ extends CampaignActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * type has no builder method, so it is set only when a caller puts an int under this key some
     * other way.
     */
    public static final String TYPE_EXTRA = "type";
    public static final String CAMPAIGN_LIST_EXTRA = "CampaignList";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_campaign);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        // No afterInject call follows, so nothing runs between injection and the base class's
        // onCreate.
        this.mApp = MainApplication_.getInstance();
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

    public static CampaignActivity_.IntentBuilder_ intent(Context context) {
        return new CampaignActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) this.findViewById(id));
    }

    /**
     * afterViews runs after every field is bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.lv = hasViews.internalFindViewById(R.id.lv);
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TYPE_EXTRA)) {
                // getInt gives 0 when the value stored under the key is not an int.
                this.type = extras_.getInt(TYPE_EXTRA);
            }
            if (extras_.containsKey(CAMPAIGN_LIST_EXTRA)) {
                // CampaignInfo has to be Parcelable for this read; a missing key leaves
                // CampaignList unchanged.
                this.CampaignList = extras_.getParcelableArrayList(CAMPAIGN_LIST_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent re-reads both extras; either one that is missing keeps its earlier value.
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<CampaignActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, CampaignActivity_.class);
        }

        /**
         * From an activity the result comes back to it; from any other context the activity is
         * just started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public CampaignActivity_.IntentBuilder_ CampaignList(ArrayList<CampaignInfo> CampaignList) {
            // Written as a parcelable array list so that injectExtras_ can read it with
            // getParcelableArrayList.
            return super.parcelableArrayListExtra(CAMPAIGN_LIST_EXTRA, CampaignList);
        }
    }
}
