/*
 * Sets up the new-question screen on top of NewQuestionActivity. init_ fills in the application,
 * database and web helpers, restores or builds the images adapter, and calls afterInject, all
 * before the superclass's onCreate. Setting the layout then triggers onViewChanged, which binds
 * views and listeners and calls afterViews. The images adapter survives configuration changes
 * inside a holder that onRetainNonConfigurationInstance returns and init_ reads back. Results for
 * two request codes go to superclass handlers, and sendQuestion runs its body on a background
 * thread.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.adapter.ImagesAdapter;
import cn.valrolor.shopkeeper.adapter.ImagesAdapter_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewQuestionActivity_ extends NewQuestionActivity implements HasViews, OnViewChangedListener {

    /**
     * init_ registers this activity with this notifier, and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass's onCreate runs with every injected field and the adapter already set,
        // because init_ ran first.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged; until then this class binds no view field.
        setContentView(R.layout.activity_new_question);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with onViewChangedNotifier_, which onCreate made current just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // Calls the superclass method directly. This class's own getLastNonConfigurationInstance
        // unwraps the holder and would hide the adapter.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastNonConfigurationInstance());
        // Null on a fresh start, when nothing was retained.
        if (nonConfigurationInstance != null) {
            this.mImagesAdapter = nonConfigurationInstance.mImagesAdapter;
        }
        // A bean kept from the previous instance is rebound to this one; otherwise it is built.
        if (this.mImagesAdapter == null) {
            this.mImagesAdapter = ImagesAdapter_.getInstance_(this);
        } else {
            ((ImagesAdapter_) this.mImagesAdapter).rebind(this);
        }
        // afterInject runs after every bean field is set but before any view exists.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The platform call comes first, so the view tree exists before onViewChanged looks views
        // up.
        super.setContentView(layoutResID);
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
     * The builder offers no extra setters, so launching needs no arguments.
     */
    public static NewQuestionActivity_.IntentBuilder_ intent(Context context) {
        return new NewQuestionActivity_.IntentBuilder_(context);
    }

    /**
     * The retained fields travel in a holder together with whatever the superclass retains;
     * getLastNonConfigurationInstance still returns only the superclass's object.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // A new holder is built on each configuration change, and the next instance's init_ reads
        // mImagesAdapter back from it.
        NonConfigurationInstancesHolder_ nonConfigurationInstancesHolder_ = new NonConfigurationInstancesHolder_();
        // Keeps the superclass's own retained object, so wrapping it in the holder does not lose
        // it.
        nonConfigurationInstancesHolder_.superNonConfigurationInstance = super.onRetainNonConfigurationInstance();
        nonConfigurationInstancesHolder_.mImagesAdapter = this.mImagesAdapter;
        return nonConfigurationInstancesHolder_;
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        // Callers, the superclass among them, get the object the superclass retained, not the
        // holder.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            // Null when nothing was retained.
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type fails with ClassCastException only where
        // the result is assigned.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the send button is kept local; the other views go into superclass fields.
        View view_button_send = hasViews.internalFindViewById(R.id.button_send);
        this.mTopbar = hasViews.internalFindViewById(R.id.topbar);
        this.mObjectTextView = hasViews.internalFindViewById(R.id.edittext_object_text);
        this.mSubjectTextView = hasViews.internalFindViewById(R.id.edittext_subject_text);
        this.mSubjectTextCount = hasViews.internalFindViewById(R.id.textview_subject_text_count);
        this.mGridView = hasViews.internalFindViewById(R.id.gridview);
        this.mImageCount = hasViews.internalFindViewById(R.id.textview_image_count);
        if (view_button_send != null) {
            view_button_send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    NewQuestionActivity_.this.onSendQuestionClicked(view);
                }
            });
        }
        // Item clicks and long clicks on the image grid both pass only the position to the
        // superclass.
        if (this.mGridView != null) {
            ((AdapterView<?>) this.mGridView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewQuestionActivity_.this.onImageItemClicked(position);
                }
            });
            ((AdapterView<?>) this.mGridView).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    NewQuestionActivity_.this.onImageItemLongClicked(position);
                    // Returning true consumes the long press, so it is not also handled as a plain
                    // item click.
                    return true;
                }
            });
        }
        {
            // Every change to the subject text, including changes made from code, refreshes the
            // count through subjectTextCountChanged.
            final TextView view = hasViews.internalFindViewById(R.id.edittext_subject_text);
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
                        NewQuestionActivity_.this.subjectTextCountChanged();
                    }
                });
            }
        }
        // Runs after every view field and listener is set.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result before the routing below.
        super.onActivityResult(requestCode, resultCode, data);
        // Only two request codes are routed. 242 passes the result code and data to getCameraData;
        // 241 passes only the data to getUploadImagePath, whatever the result code. Any other code
        // reaches only the superclass.
        switch (requestCode) {
            case 242:
                NewQuestionActivity_.this.getCameraData(resultCode, data);
                break;
            case 241:
                NewQuestionActivity_.this.getUploadImagePath(data);
                break;
        }
    }

    @Override
    protected void sendQuestion(final View view) {
        // The superclass body runs on a BackgroundExecutor thread and this method returns at once.
        // Any view update inside that body needs its own way back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    NewQuestionActivity_.super.sendQuestion(view);
                } catch (final Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler rather than
                    // being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * A chained builder over an Intent aimed at this class.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<NewQuestionActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, NewQuestionActivity_.class);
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
    }

    /**
     * Carries two things to the next instance: the adapter and the superclass's own retained
     * object.
     */
    private static class NonConfigurationInstancesHolder_ {

        public ImagesAdapter mImagesAdapter;
        public Object superNonConfigurationInstance;
    }
}
