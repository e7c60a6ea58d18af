/*
 * Supplies QuestionsAndNotificationsActivity with its preferences, application, web and database
 * helpers and the system notification manager. Once the layout is set, it binds the drop-down list
 * and the ask button. Item taps, long presses and the ask button are forwarded to superclass
 * methods. Syncing and deleting questions run as background tasks, while the end of a sync is
 * posted back to the main thread. Results from activities it started are routed by request code.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.PushPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionsAndNotificationsActivity_ extends QuestionsAndNotificationsActivity implements HasViews, OnViewChangedListener {

    /**
     * Collects the listener registered in init_ and is fired after each setContentView, so the
     * list and button are bound again if the content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by syncQuestionsFinished, so that code always runs on the UI
     * thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while the fields are injected, so onViewChanged is
        // registered with it. The layout is set after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass onCreate runs with the preferences and helpers already assigned by init_.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the notifier, which assigns mDropDownListView and then calls
        // afterViews.
        setContentView(R.layout.activity_questions_and_notifications);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each preference wrapper is built for this instance with the activity as its context.
        this.mAppPref = new AppPref_(this);
        this.mPushPref = new PushPref_(this);
        this.mApp = MainApplication_.getInstance();
        this.mWebClientHelper = WebClientHelper_.getInstance_(this);
        this.mSQLiteHelper = SQLiteHelper_.getInstance_(this);
        // The cast matches the type the platform returns for NOTIFICATION_SERVICE. The manager is
        // looked up once and kept in the field.
        this.mNotificationManager = ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));
        // Runs after every field above is assigned and before super.onCreate, while the views are
        // still unbound.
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

    public static QuestionsAndNotificationsActivity_.IntentBuilder_ intent(Context context) {
        return new QuestionsAndNotificationsActivity_.IntentBuilder_(context);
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
        // The ask button is needed only for its listener, so it stays local, while the list is
        // kept as a field.
        View view_to_ask = hasViews.internalFindViewById(R.id.to_ask);
        this.mDropDownListView = hasViews.internalFindViewById(R.id.drop_down_list);
        if (this.mDropDownListView != null) {
            ((AdapterView<?>) this.mDropDownListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionsAndNotificationsActivity_.this.onQuestionListItemClicked(position);
                }
            });
            ((AdapterView<?>) this.mDropDownListView).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    QuestionsAndNotificationsActivity_.this.onQuestionListItemLongClicked(position);
                    // Returning true consumes the long press, so onQuestionListItemClicked is not
                    // also called for it.
                    return true;
                }
            });
        }
        if (view_to_ask != null) {
            view_to_ask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    QuestionsAndNotificationsActivity_.this.toNewQuestion();
                }
            });
        }
        // Runs after the list field is set and both listeners are attached.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes other than 240 and 242 reach only the superclass. Code 242 refreshes whatever the
        // result code is, while 240 passes the result code on.
        switch (requestCode) {
            case 240:
                QuestionsAndNotificationsActivity_.this.onNewQuestionResult(resultCode);
                break;
            case 242:
                QuestionsAndNotificationsActivity_.this.refreshQuestions();
                break;
        }
    }

    @Override
    protected void syncQuestionsFinished() {
        // Posted to the main looper, so even a caller on a background thread has the superclass
        // body run on the UI thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                QuestionsAndNotificationsActivity_.super.syncQuestionsFinished();
            }
        });
    }

    @Override
    protected void syncQuestions(final String end) {
        // The end argument is captured as final and passed unchanged to the superclass on a
        // background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    QuestionsAndNotificationsActivity_.super.syncQuestions(end);
                } catch (final Throwable e) {
                    // Failures go to the default uncaught exception handler instead of being
                    // dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void doDeleteQuestion(final long questionID) {
        // The id is captured so the deletion runs off the UI thread. The caller returns at once
        // without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    QuestionsAndNotificationsActivity_.super.doDeleteQuestion(questionID);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<QuestionsAndNotificationsActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, QuestionsAndNotificationsActivity_.class);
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
                // A context that is not an activity gets a plain start, and the request code is
                // not used.
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
