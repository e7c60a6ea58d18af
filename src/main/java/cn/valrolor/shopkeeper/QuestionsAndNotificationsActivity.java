/*
 * Shows the shop's question history, read from a local SQLite store and refreshed from the server.
 * On start, on pull-down and after a new question is posted, syncQuestions posts to the
 * question-history endpoint on a background thread and merges any returned rows into SQLiteHelper.
 * It then hops to the UI thread, where refreshQuestions rebuilds the adapter from the database
 * cursor. With 30 or more rows, a load-more footer asks the server for more, passing the last
 * row's creation date. Tapping a row opens it and reloads the list on return; long-pressing a
 * finished question removes it locally first and then on the server.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.QuestionInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.PushPref_;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.Formatter;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.QuestionListItem;
import cn.valrolor.shopkeeper.view.QuestionListItem_;
import cn.trinea.android.common.view.DropDownListView;

import com.pridevel.component.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;

@EActivity(R.layout.activity_questions_and_notifications)
public class QuestionsAndNotificationsActivity extends BaseActivity {

    /**
     * Request codes that route results from the new-question and question-detail screens to their
     * own handlers.
     */
    private final static int NEW_QUESTION_CODE = 240;
    private final static int READ_QUESTION_CODE = 242;

    @App
    MainApplication mApp;
    /**
     * Created lazily by the first refreshQuestions call, so it stays null until the first sync has
     * finished.
     */
    QuestionListAdapter mQuestionListAdapter;
    @ViewById(R.id.drop_down_list)
    DropDownListView mDropDownListView;
    @Pref
    AppPref_ mAppPref;
    @Pref
    PushPref_ mPushPref;

    @Bean
    WebClientHelper mWebClientHelper;
    @Bean
    SQLiteHelper mSQLiteHelper;
    @SystemService
    NotificationManager mNotificationManager;

    @AfterInject
    protected void afterInject() {
        mApp.closeAllQAActivities();
        mApp.registerActivity(this);

        try {
            File saveDir = new File(Environment.getExternalStorageDirectory() + FileDirUtils.getTempDir(this));
            saveDir.mkdirs();

            // An empty .nomedia file tells Android's media scanner to skip this folder;
            // createNewFile simply returns false if the file is already there.
            File noMedia = new File(Environment.getExternalStorageDirectory() + FileDirUtils.getTempDir(this) + ".nomedia");
            noMedia.createNewFile();
        } catch (Exception e) {
            // A failure here, for example with no external storage, is only logged and the
            // activity carries on.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        mApp.unregisterActivity(this);

        super.onDestroy();
    }


    @AfterViews
    protected void afterViews() {
        mDropDownListView.setDropDownStyle(true);
        mDropDownListView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

            @Override
            public void onDropDown() {
                // A null end asks for the newest page. Since syncQuestions is @Background it
                // returns at once, so onDropDownComplete below runs before the data arrives and
                // stamps the time of the request.
                showProgress(true, R.string.loading);
                syncQuestions(null);


                mDropDownListView.onDropDownComplete(getString(R.string.update_at)
                        + Formatter.dateTime.format(new Date()));
            }
        });

        showProgress(true, R.string.loading);
        syncQuestions(null);
    }

    @OnActivityResult(NEW_QUESTION_CODE)
    protected void onNewQuestionResult(int resultCode) {
        // Only a successful new-question screen triggers a network sync; a cancelled one leaves
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            showProgress(true, R.string.loading);
            syncQuestions(null);
        }
    }

    /**
     * Runs on return from a question screen with any result code, reloading only from the local
     * database without a network call.
     */
    @OnActivityResult(READ_QUESTION_CODE)
    protected void refreshQuestions() {
        try {
            // The first call creates and attaches the adapter; later calls reuse it and notify the
            // list so the views rebind.
            if (mQuestionListAdapter == null) {
                mQuestionListAdapter = new QuestionListAdapter();
                mQuestionListAdapter.update();
                mDropDownListView.setAdapter(mQuestionListAdapter);
            } else {
                mQuestionListAdapter.update();
                mQuestionListAdapter.notifyDataSetChanged();
            }

            // The footer is shown only when 30 or more rows are loaded, so 29 rows gives no footer
            // and 30 does. The listener is set again on each refresh that meets the limit.
            mDropDownListView.setOnBottomStyle(mQuestionListAdapter.getCount() >= 30);
            if (mQuestionListAdapter.getCount() >= 30) {
                mDropDownListView.setOnBottomListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showProgress(true, R.string.loading);
                        // Sends the last row's creation date as the date parameter. Because end is
                        // then non-null, the database merge is told this is not the top page.
                        syncQuestions(mQuestionListAdapter.getItem(mQuestionListAdapter.getCount() - 1).getCreated());
                        mDropDownListView.onBottomComplete();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread and waits at most 10 * 1000 ms for the response; every path
     * except the shop-unavailable one ends in syncQuestionsFinished.
     */
    @Background
    protected void syncQuestions(String end) {
        try {
            CommonResult result = mWebClientHelper.create("qacenter/get-question-history")
                    .put("date", end)
                    .doPost(10 * 1000);

            if (TextUtils.equals(result.getStatus(), "OK")) {
                JSONArray questionArray = result.getDataArray();
                if (questionArray != null && questionArray.length() > 0) {
                    // The second argument is true only for the top-of-list request. A null or
                    // empty array skips the database write, so cached rows stay untouched.
                    mSQLiteHelper.syncQuestions(questionArray, end == null);
                }

                syncQuestionsFinished();
            } else if (WebClientHelper.isShopUnavailable(result)) {
                showMessage(result.getErrorMsg(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mApp.unBindShop();
                        mApp.restart(QuestionsAndNotificationsActivity.this);
                    }
                });
                showProgress(false, null);
            } else {
                // Any other status still reloads from the local database, so cached questions are
                // shown.
                syncQuestionsFinished();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "syncQuestions Exception", e);
            // A failed request, such as a timeout, is logged and the cached list is shown anyway.
            syncQuestionsFinished();
        }
    }

    @UiThread
    protected void syncQuestionsFinished() {
        refreshQuestions();

        showProgress(false, null);
    }

    @ItemClick(R.id.drop_down_list)
    void onQuestionListItemClicked(final int position) {
        try {
            // Subtracting 1 skips the pull-down header at position 0. An out-of-range tap, such as
            // on the footer, throws and is caught below.
            QuestionInfo questionInfo = mQuestionListAdapter.getItem(position - 1);
            QuestionActivity_.intent(this).extraQuestionID(questionInfo.getId()).startForResult(READ_QUESTION_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ItemLongClick(R.id.drop_down_list)
    void onQuestionListItemLongClicked(final int position) {
        // The pull-down header (position 0) and the load-more footer are no question.
        if (position < 1 || position > mQuestionListAdapter.getCount()) {
            return;
        }
        final QuestionInfo questionInfo = mQuestionListAdapter.getItem(position - 1);
        // Only questions with STATUS_DONE can be deleted; any other status only gets an
        // informational dialog with no action.
        if (questionInfo.getStatus() == QuestionInfo.STATUS_DONE) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.question_to_delete, questionInfo.getTitle()))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The local row goes first and the list refreshes at once,
                                    // then the server delete runs in the background. A server
                                    // failure is only logged, so the local removal stands.
                                    mSQLiteHelper.deleteQuestion(questionInfo.getId());

                                    mQuestionListAdapter.update();
                                    mQuestionListAdapter.notifyDataSetChanged();

                                    doDeleteQuestion(questionInfo.getId());
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getResources().getString(R.string.question_to_not_delete, questionInfo.getTitle()))
                    .setPositiveButton(android.R.string.ok,
                            null)
                    .show();
        }
    }

    @Click(R.id.to_ask)
    protected void toNewQuestion() {
        NewQuestionActivity_.intent(this).startForResult(NEW_QUESTION_CODE);
    }

    /**
     * Fire-and-forget: the server's result is not checked and nothing is retried.
     */
    @Background
    protected void doDeleteQuestion(long questionID) {
        try {
            mWebClientHelper.create("qacenter/delete-question")
                    .put("question_id", String.valueOf(questionID))
                    .doPost();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "doDeleteQuestion Exception", e);
        }
    }

    /**
     * Keeps an in-memory copy of every row from getQuestionsCursor in cursor order; positions here
     * are list positions minus the header.
     */
    protected class QuestionListAdapter extends BaseAdapter {

        ArrayList<QuestionInfo> mQuestions = new ArrayList<QuestionInfo>();

        public QuestionListAdapter() {
            super();
        }

        /**
         * Rebuilds the copy from scratch: clear, read each cursor row into a QuestionInfo, then
         * close the cursor. A null cursor leaves the list empty.
         */
        public void update() {
            mQuestions.clear();

            Cursor cursor = mSQLiteHelper.getQuestionsCursor();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    mQuestions.add(new QuestionInfo().parseCursor(cursor));
                }
                cursor.close();
            }
        }

        @Override
        public int getCount() {
            return mQuestions.size();
        }

        @Override
        public QuestionInfo getItem(int position) {
            return mQuestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row's stored _id rather than its position, so an id stays with its question
            // across reloads.
            return mQuestions.get(position).get_id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionListItem itemView;

            // Builds a new QuestionListItem only when no view is offered for reuse; a recycled
            // view is cast back and rebound to the row at this position.
            if (convertView == null) {
                itemView = QuestionListItem_.build(QuestionsAndNotificationsActivity.this);
            } else {
                itemView = (QuestionListItem) convertView;
            }

            QuestionInfo item = getItem(position);
            itemView.bind(item);

            return itemView;
        }
    }

}
