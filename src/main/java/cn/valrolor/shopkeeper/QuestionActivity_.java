/*
 * Connects QuestionActivity to the AndroidAnnotations runtime. It fills the superclass fields with
 * the application, database and web helpers and the question id from the launching intent, then
 * binds views and click handlers once the layout is set. Reading, syncing and sending a question
 * run as background tasks, while showing a question is posted to the main thread. onCreate runs
 * init_ first, then the superclass onCreate, then setContentView, whose notifier call leads to
 * onViewChanged and finally afterViews. The two adapters survive a configuration change inside a
 * holder object, and the static intent builder starts the screen with its extra.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import cn.valrolor.shopkeeper.adapter.AnswerListAdapter;
import cn.valrolor.shopkeeper.adapter.ImagesAdapter;
import cn.valrolor.shopkeeper.adapter.ImagesAdapter_;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.database.bean.QuestionInfo;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionActivity_ extends QuestionActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listener registered during init_. Every setContentView overload fires it, so views
     * and listeners are looked up again whenever the content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key written by IntentBuilder_.extraQuestionID and read back by injectExtras_, so both sides
     * must use this same string.
     */
    public static final String EXTRA_QUESTION_ID_EXTRA = "extraQuestionID";
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread no matter which
     * thread posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass already sees its injected helpers and
        // extras when its own onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which calls onViewChanged and so afterViews;
        // every view field stays null until this line.
        setContentView(R.layout.activity_question);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read first, so extraQuestionID already holds the intent's value when
        // afterInject is called at the end of init_.
        injectExtras_();
        this.mApp = MainApplication_.getInstance();
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        // The superclass call is used because this class's own getLastNonConfigurationInstance
        // unwraps the holder, and the cast needs the raw holder. On a first launch the result is
        // null and neither adapter field is assigned here.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastNonConfigurationInstance());
        if (nonConfigurationInstance != null) {
            this.mAnswerListAdapter = nonConfigurationInstance.mAnswerListAdapter;
            this.mImagesAdapter = nonConfigurationInstance.mImagesAdapter;
        }
        // A bean kept from the previous instance is rebound to this one; otherwise it is built.
        if (this.mImagesAdapter == null) {
            // A new adapter is created only when nothing was retained, for example on a first
            // launch.
            this.mImagesAdapter = ImagesAdapter_.getInstance_(this);
        } else {
            ((ImagesAdapter_) this.mImagesAdapter).rebind(this);
        }
        // Runs after all fields and extras are set, but before super.onCreate and before any view
        // is bound.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the superclass has installed the layout is what lets onViewChanged find
        // the views; an earlier call would bind nulls.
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

    /**
     * Entry point for callers. It returns a builder aimed at this class, and extras are added to
     * it before starting.
     */
    public static QuestionActivity_.IntentBuilder_ intent(Context context) {
        return new QuestionActivity_.IntentBuilder_(context);
    }

    /**
     * The retained fields travel in a holder together with whatever the superclass retains;
     * getLastNonConfigurationInstance still returns only the superclass's object.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        NonConfigurationInstancesHolder_ nonConfigurationInstancesHolder_ = new NonConfigurationInstancesHolder_();
        // The superclass's own retained object is kept alongside the adapters, so
        // getLastNonConfigurationInstance can hand it back unchanged.
        nonConfigurationInstancesHolder_.superNonConfigurationInstance = super.onRetainNonConfigurationInstance();
        nonConfigurationInstancesHolder_.mAnswerListAdapter = this.mAnswerListAdapter;
        nonConfigurationInstancesHolder_.mImagesAdapter = this.mImagesAdapter;
        return nonConfigurationInstancesHolder_;
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        // Unwraps the holder, so callers other than init_ receive only what the superclass
        // retained, or null when nothing was retained.
        NonConfigurationInstancesHolder_ nonConfigurationInstance = ((NonConfigurationInstancesHolder_) super.getLastNonConfigurationInstance());
        if (nonConfigurationInstance == null) {
            return null;
        }
        return nonConfigurationInstance.superNonConfigurationInstance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a wrong view type fails with
        // ClassCastException at the caller's assignment, not here.
        return ((T) this.findViewById(id));
    }

    /**
     * Each listener is attached only if its view exists in the layout. afterViews runs last.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // The submit button is needed only for its listener, so it stays a local instead of
        // becoming a field.
        View view_button_submit = hasViews.internalFindViewById(R.id.button_submit);
        this.mTitleView = hasViews.internalFindViewById(R.id.textview_title);
        this.mStateView = hasViews.internalFindViewById(R.id.state);
        this.mAnswerListView = hasViews.internalFindViewById(R.id.answers);
        this.mTimeView = hasViews.internalFindViewById(R.id.textview_time);
        this.mBottomViewGroup = hasViews.internalFindViewById(R.id.linearlayout_bottom);
        this.mAnswerView = hasViews.internalFindViewById(R.id.edittext_answer);
        this.mImagesGridView = hasViews.internalFindViewById(R.id.gridview_images);
        this.mImageCountView = hasViews.internalFindViewById(R.id.textview_image_count);
        this.mImageButtonViewGroup = hasViews.internalFindViewById(R.id.linearlayout_image_button);
        this.mImageCount = hasViews.internalFindViewById(R.id.text_image_count);
        if (view_button_submit != null) {
            view_button_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    QuestionActivity_.this.onSendQuestionClicked(view);
                }
            });
        }
        // The listener goes on the whole image button group, so a tap anywhere inside it calls
        // showImages.
        if (this.mImageButtonViewGroup != null) {
            this.mImageButtonViewGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    QuestionActivity_.this.showImages();
                }
            });
        }
        if (this.mImagesGridView != null) {
            ((AdapterView<?>) this.mImagesGridView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionActivity_.this.onImageItemClicked(position);
                }
            });
            ((AdapterView<?>) this.mImagesGridView).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true marks the long press as handled, so the item click listener
                    // does not also fire for the same gesture.
                    QuestionActivity_.this.onImageItemLongClicked(position);
                    return true;
                }
            });
        }
        // Runs only after every field above is assigned and every listener is attached.
        afterViews();
    }

    /**
     * A missing extra leaves the field's declared default in place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(EXTRA_QUESTION_ID_EXTRA)) {
                // Read as a long. A value stored under this key with another type makes getLong
                // return 0.
                this.extraQuestionID = extras_.getLong(EXTRA_QUESTION_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading keeps extraQuestionID in step with the new intent. A new intent without the
        // key leaves the previous value in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is handled by the superclass call only. Code 242 forwards both
        // the result code and the data, while 241 forwards only the data.
        switch (requestCode) {
            case 242:
                QuestionActivity_.this.getCameraData(resultCode, data);
                break;
            case 241:
                QuestionActivity_.this.getUploadImagePath(data);
                break;
        }
    }

    @Override
    protected void showQuestion(final QuestionInfo question) {
        // Posted rather than called directly, so the superclass touches views on the UI thread
        // even when called from the background tasks below. Even a call from the UI thread runs on
        // a later loop turn.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                QuestionActivity_.super.showQuestion(question);
            }
        });
    }

    @Override
    protected void readQuestion() {
        // Zero delay, so the superclass body is queued to run off the UI thread at once, and the
        // caller returns before it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    QuestionActivity_.super.readQuestion();
                } catch (final Throwable e) {
                    // A failure in the superclass body goes to the default uncaught exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void syncQuestion() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    QuestionActivity_.super.syncQuestion();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void sendQuestion(final View view) {
        // The view is captured as final so the background task can pass it to the superclass. That
        // body then runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    QuestionActivity_.super.sendQuestion(view);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<QuestionActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, QuestionActivity_.class);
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
                // A context that is not an activity cannot receive a result, so requestCode is not
                // used on this path.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public QuestionActivity_.IntentBuilder_ extraQuestionID(long extraQuestionID) {
            // Example: intent(ctx).extraQuestionID(42L) stores 42 under extraQuestionID, and
            // injectExtras_ in the started activity copies 42 into the field. The builder is
            // returned for chaining.
            return super.extra(EXTRA_QUESTION_ID_EXTRA, extraQuestionID);
        }
    }

    /**
     * Lives only from onRetainNonConfigurationInstance until the next instance reads it in init_.
     * superNonConfigurationInstance keeps the superclass's value apart from the adapters.
     */
    private static class NonConfigurationInstancesHolder_ {

        public AnswerListAdapter mAnswerListAdapter;
        public ImagesAdapter mImagesAdapter;
        public Object superNonConfigurationInstance;
    }
}
