/*
 * Sets up the material detail screen on top of MaterialDetailActivity. Before the superclass's
 * onCreate runs, intent extras are copied into fields and the preference, application and helper
 * fields are filled in. Setting the layout then makes onViewChanged look up the views, attach
 * click, touch, focus and text listeners that call the superclass's handlers, and finally call
 * afterViews. The static intent method returns a builder that writes extras under the same keys
 * that injectExtras_ reads, so the two must stay in step. setIntent reads the extras again, so the
 * fields follow an intent delivered later.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Also does the injections and bindings that ViewImageActivity declares, since this class extends
 * it. afterViews is overridden and annotated again in MaterialDetailActivity; it is called once.
 */
public final class MaterialDetailActivity_ extends MaterialDetailActivity implements HasViews, OnViewChangedListener {

    /**
     * init_ registers this activity with this notifier, and each setContentView overload fires it,
     * so views are bound again after every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * These are the extra keys. injectExtras_ and IntentBuilder_ must use the same strings; if
     * they differ, a value put by the builder is never read back and the field keeps its default.
     */
    public static final String EXTRA_IMAGE_URL_EXTRA = "extraImageUrl";
    public static final String EXTRA_IMAGE_PATH_EXTRA = "extraImagePath";
    public static final String MATERIAL_JSON_EXTRA = "materialJson";
    public static final String DAILY_ORDER_DETAIL_JSON_EXTRA = "dailyOrderDetailJson";
    public static final String CHECKED_EXTRA = "checked";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the superclass's onCreate already sees the extras,
        // preferences and helpers in place.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the notifier that was current before, so injections made later elsewhere are
        // not registered with this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which fires onViewChanged. This class binds
        // no view field before this line returns.
        setContentView(R.layout.activity_material_detail);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with onViewChangedNotifier_, which onCreate made current just before calling
        // init_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads getIntent(), which at this point of onCreate is the launching intent.
        injectExtras_();
        // Each preference wrapper is built fresh with this activity as its context.
        this.mAppPref = new AppPref_(this);
        this.mSettingPref = new SettingPref_(this);
        this.mInterfacePref = new InterfacePref_(this);
        // MaterialDetailActivity declares its own mApp, which hides the one in ViewImageActivity;
        // both are set.
        ((ViewImageActivity) this).mApp = MainApplication_.getInstance();
        this.mApp = MainApplication_.getInstance();
        // The helpers are obtained through getInstance_, with this activity as context.
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        this.mOrderIndex = NewOrderIndex_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The platform call comes first, so the new view tree exists before the listeners look
        // views up in it.
        super.setContentView(layoutResID);
        // Calling setContentView a second time would run onViewChanged, and afterViews with it,
        // again on the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        // Same binding step for a layout given as a view with layout params.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        // Same binding step for a layout given as a bare view.
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * This is the starting point for callers. For example,
     * intent(ctx).materialJson(json).checked(true).start() fills the extras that injectExtras_
     * later reads back.
     */
    public static MaterialDetailActivity_.IntentBuilder_ intent(Context context) {
        return new MaterialDetailActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type fails with ClassCastException only where
        // the result is assigned to a typed field.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views needed only for listeners stay local; the rest are stored in superclass fields
        // before any listener is attached.
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_material_detail_btn_mini = hasViews.internalFindViewById(R.id.material_detail_btn_mini);
        View view_material_detail_btn_sub = hasViews.internalFindViewById(R.id.material_detail_btn_sub);
        this.mImageView = hasViews.internalFindViewById(R.id.imageview);
        this.checkBox = hasViews.internalFindViewById(R.id.material_detail_checkbox);
        this.mMaterialImg = hasViews.internalFindViewById(R.id.material_detail_image);
        this.mNameView = hasViews.internalFindViewById(R.id.material_detail_name);
        this.mStandardName = hasViews.internalFindViewById(R.id.material_detail_standard_name);
        this.mProductionPlace = hasViews.internalFindViewById(R.id.material_detail_production_place);
        this.mComment = hasViews.internalFindViewById(R.id.material_detail_comment);
        this.mUnitComment = hasViews.internalFindViewById(R.id.material_detail_unit_comment);
        this.mNumView = hasViews.internalFindViewById(R.id.material_detail_edit_text_num);
        this.mUnitView = hasViews.internalFindViewById(R.id.material_detail_unit);
        this.mMemoView = hasViews.internalFindViewById(R.id.material_detail_edit_text_memo);
        this.mSoftKeyboard = hasViews.internalFindViewById(R.id.softkeyboard);
        // The back view routes to onBackPressed, so it acts like the system back key.
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialDetailActivity_.this.onBackPressed();
                }
            });
        }
        if (this.checkBox != null) {
            this.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialDetailActivity_.this.checkBox();
                }
            });
        }
        if (view_material_detail_btn_mini != null) {
            view_material_detail_btn_mini.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialDetailActivity_.this.add();
                }
            });
        }
        if (view_material_detail_btn_sub != null) {
            view_material_detail_btn_sub.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialDetailActivity_.this.less();
                }
            });
        }
        // The number field gets three hooks, all delegated to the superclass: touch, focus change,
        // and (further down) text change.
        if (this.mNumView != null) {
            this.mNumView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // If onNumTouch returns true, the event is consumed and the field's own touch
                    // handling does not run.
                    return MaterialDetailActivity_.this.onNumTouch(event, view);
                }
            });
            this.mNumView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    MaterialDetailActivity_.this.focusChangeOnNumView(view, hasFocus);
                }
            });
        }
        {
            // The number field is looked up again, this time as a TextView. afterNumChanged then
            // runs after every text change, including changes made from code through setText.
            final TextView view = hasViews.internalFindViewById(R.id.material_detail_edit_text_num);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        MaterialDetailActivity_.this.afterNumChanged(view, s);
                    }
                });
            }
        }
        {
            // Memo edits reach afterMemoChanged the same way; the before-change and on-change
            // callbacks are left empty.
            final TextView view = hasViews.internalFindViewById(R.id.material_detail_edit_text_memo);
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        MaterialDetailActivity_.this.afterMemoChanged(view, s);
                    }
                });
            }
        }
        // Runs only after every field and listener above has been set, so afterViews can rely on
        // them.
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        // getExtras() is null for an intent that carries no extras, and then every field keeps its
        // default.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_IMAGE_URL_EXTRA)) {
                // A key that is present with a null value still overwrites the field with null.
                this.extraImageUrl = extras_.getString(EXTRA_IMAGE_URL_EXTRA);
            }
            if (extras_.containsKey(EXTRA_IMAGE_PATH_EXTRA)) {
                this.extraImagePath = extras_.getString(EXTRA_IMAGE_PATH_EXTRA);
            }
            if (extras_.containsKey(MATERIAL_JSON_EXTRA)) {
                this.materialJson = extras_.getString(MATERIAL_JSON_EXTRA);
            }
            if (extras_.containsKey(DAILY_ORDER_DETAIL_JSON_EXTRA)) {
                this.dailyOrderDetailJson = extras_.getString(DAILY_ORDER_DETAIL_JSON_EXTRA);
            }
            if (extras_.containsKey(CHECKED_EXTRA)) {
                // The containsKey guard keeps an absent key from resetting checked to false, which
                // is getBoolean's default.
                this.checked = extras_.getBoolean(CHECKED_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The extras are read again after the intent is replaced. Keys missing from the new intent
        // keep the values taken from the old one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * A chained builder over an Intent aimed at this class; each setter returns the builder.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<MaterialDetailActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MaterialDetailActivity_.class);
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
            // The returned starter lets the caller add steps after the launch, such as a
            // transition.
            return new PostActivityStarter(context);
        }

        public MaterialDetailActivity_.IntentBuilder_ materialJson(String materialJson) {
            // Uses the same key that injectExtras_ reads into materialJson.
            return super.extra(MATERIAL_JSON_EXTRA, materialJson);
        }

        public MaterialDetailActivity_.IntentBuilder_ dailyOrderDetailJson(String dailyOrderDetailJson) {
            // Uses the same key that injectExtras_ reads into dailyOrderDetailJson.
            return super.extra(DAILY_ORDER_DETAIL_JSON_EXTRA, dailyOrderDetailJson);
        }

        public MaterialDetailActivity_.IntentBuilder_ checked(boolean checked) {
            // Stored as a boolean, which injectExtras_ reads back with getBoolean.
            return super.extra(CHECKED_EXTRA, checked);
        }
    }
}
