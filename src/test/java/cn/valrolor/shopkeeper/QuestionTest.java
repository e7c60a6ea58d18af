/*
 * Drives the question screens end to end under Robolectric: asking with an image, reading a vendor
 * answer, replying, deleting, and refusing empty or over-long input. Both tests log in and open
 * the history through openQuestions, which also recreates that screen once to check that it lists
 * the questions again. Activities started for a result are found with nextForResult and built from
 * their intent, and their results are handed back to the history with callOnActivityResult.
 * Between steps, server.answerAsVendor adds vendor answers, and serverQuestion reads the server's
 * record to check what each screen sent.
 */
package cn.valrolor.shopkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.trinea.android.common.view.DropDownListView;

public class QuestionTest extends AppTestBase {

    /**
     * Follows one question through its life: sent with one image, answered by the vendor with an
     * unread badge, read and answered across a screen turn, refused deletion while open, then
     * deleted once the vendor closes it.
     */
    @Test
    public void askWithImageReadReplyAndDelete() throws Exception {
        final QuestionsAndNotificationsActivity list = openQuestions();

        list.findViewById(R.id.to_ask).performClick();
        // The ask screen is started for a result, so its intent and request code are taken and the
        // activity is built from that intent, which lets its result be passed back.
        IntentForResult askIntent = nextForResult(list, NewQuestionActivity_.class);
        final NewQuestionActivity ask = Robolectric.buildActivity(NewQuestionActivity_.class, askIntent.intent).setup().get();
        ((EditText) ask.findViewById(R.id.edittext_object_text)).setText("冷柜温度异常");
        ((EditText) ask.findViewById(R.id.edittext_subject_text)).setText("冷柜显示零上五度，请派人检查。");
        // Picking one image must set the image counter to 1/3.
        pickImage(ask, R.id.gridview);
        assertEquals("1/3", text(ask.getWindow().getDecorView(), R.id.textview_image_count));
        ask.findViewById(R.id.button_send).performClick();
        waitUntil("question sent", new Callable<Boolean>() {
            public Boolean call() {
                return ask.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        // The ask screen's result is passed back to the history by hand, with no data intent.
        shadowOf(list).callOnActivityResult(askIntent.requestCode, shadowOf(ask).getResultCode(), null);
        waitUntil("new question in the history", new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "冷柜温度异常") != null;
            }
        });
        JSONObject q = serverQuestion("冷柜温度异常");
        // The first answers entry carries the question's uploaded image path, which must appear
        // among the files the server stored.
        String img = q.getJSONArray("answers").getJSONObject(0).getString("img_path");
        assertTrue(img, server.state().getJSONArray("files").toString().contains(img));

        // the vendor answers: the history shows one unread answer
        final long id = q.getLong("id");
        // Unlike the later call with 0, which closes the question, this answer leaves it open, as
        // the refused delete below shows.
        server.answerAsVendor(id, "请告知冷柜编号。", 2);
        // refresh fires the drop-down reload so the history fetches the vendor's answer.
        refresh(list);
        waitUntil("unread badge", new Callable<Boolean>() {
            public Boolean call() {
                View row = row(list, "冷柜温度异常");
                return row != null && "1".equals(((TextView) row.findViewById(R.id.count_text_view)).getText().toString());
            }
        });

        // A short tap opens the thread for a result; its request code is used later to return the
        // thread's result.
        tap(list, row(list, "冷柜温度异常"), false);
        IntentForResult readIntent = nextForResult(list, QuestionActivity_.class);
        // The controller is kept so the thread can be recreated partway through the reply.
        ActivityController<QuestionActivity_> shown = Robolectric.buildActivity(QuestionActivity_.class, readIntent.intent).setup();
        final QuestionActivity first = shown.get();
        waitUntil("thread with the vendor's answer", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(first).contains("请告知冷柜编号。");
            }
        });
        assertTrue(screenTexts(first).contains("冷柜显示零上五度，请派人检查。"));
        // Opening the thread must mark the vendor's answer, the second entry, as read on the
        // server.
        assertEquals(1, serverQuestion("冷柜温度异常").getJSONArray("answers").getJSONObject(1).getInt("read"));

        pickImage(first, R.id.gridview_images);
        // the screen turns while the reply is written: the picked image stays with it
        final QuestionActivity thread = shown.recreate().get();
        idle();
        ((EditText) thread.findViewById(R.id.edittext_answer)).setText("编号是A3。");
        thread.findViewById(R.id.button_submit).performClick();
        waitUntil("reply sent", new Callable<Boolean>() {
            public Boolean call() {
                return thread.isFinishing();
            }
        });
        // Submitting finishes the thread, and the reply is then looked for in the QuestionActivity
        // that starts next.
        final QuestionActivity reopened = startedActivity(QuestionActivity_.class);
        waitUntil("reply in the thread", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(reopened).contains("编号是A3。");
            }
        });
        ListView replies = reopened.findViewById(R.id.answers);
        View reply = replies.getChildAt(replies.getChildCount() - 1);
        assertEquals("编号是A3。", ((TextView) reply.findViewById(R.id.text)).getText().toString());
        assertEquals(1, ((ViewGroup) reply.findViewById(R.id.linearlayout_images)).getChildCount());
        JSONArray answers = serverQuestion("冷柜温度异常").getJSONArray("answers");
        // Three entries: the question, the vendor's answer and the reply, whose image path must be
        // set.
        assertEquals(3, answers.length());
        assertFalse(answers.getJSONObject(2).getString("img_path").isEmpty());
        // A status of 1 is the open state in which the delete below is refused.
        assertEquals(1, serverQuestion("冷柜温度异常").getInt("status"));
        // Handing the thread's result back makes the history show the reply and clear the unread
        // badge.
        shadowOf(list).callOnActivityResult(readIntent.requestCode, shadowOf(thread).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(list, "冷柜温度异常");
        assertEquals("", ((TextView) row.findViewById(R.id.count_text_view)).getText().toString());
        assertTrue(screenTexts(list).contains("编号是A3。"));

        // an open question cannot be deleted; once the vendor closes it, it can
        tap(list, row, true);
        // A long press on an open question gives a refusal titled with question_to_not_delete and
        // the question's title.
        assertEquals(list.getString(R.string.question_to_not_delete, "冷柜温度异常"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A vendor answer with 0 closes the question, so the next long press asks for confirmation
        // instead.
        server.answerAsVendor(id, "已更换冷柜。", 0);
        refresh(list);
        waitUntil("closing answer in the history", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(list).contains("已更换冷柜。");
            }
        });
        tap(list, row(list, "冷柜温度异常"), true);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.question_to_delete, "冷柜温度异常"), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row must leave the list as soon as deletion is confirmed, while the server's
        // app_delete flag is waited for separately.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, row(list, "冷柜温度异常"));
        waitUntil("deleted on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverQuestion("冷柜温度异常").getInt("app_delete") == 1;
            }
        });
    }

    /**
     * Each refused case shows a message dialog, and the server's question count shows that none of
     * them was sent.
     */
    @Test
    public void emptyTitleTextOrAnswerIsRefused() throws Exception {
        final QuestionsAndNotificationsActivity list = openQuestions();
        list.findViewById(R.id.to_ask).performClick();
        NewQuestionActivity ask = startedActivity(NewQuestionActivity_.class);
        EditText title = ask.findViewById(R.id.edittext_object_text), body = ask.findViewById(R.id.edittext_subject_text);
        body.setText("内容");
        assertRefused(ask, R.id.button_send, R.string.question_object_text_alert_empty);
        // The title is 21 characters long, one past the length the too-long message guards; the
        // previous case had a body but no title.
        title.setText("一二三四五六七八九十一二三四五六七八九十一");
        assertRefused(ask, R.id.button_send, R.string.question_object_text_alert_too_long);
        title.setText("标题");
        body.setText("");
        assertRefused(ask, R.id.button_send, R.string.question_subject_text_alert_empty);
        // 300 characters typed into the body are cut to 255 by the field, and the counter reads
        // 255/255; send is not pressed for this case.
        body.setText(new String(new char[300]).replace('\0', '字'));
        assertEquals(255, body.length());
        assertEquals("255/255", text(ask.getWindow().getDecorView(), R.id.textview_subject_text_count));
        // The server still holds its 3 seeded questions, so no refused send reached it.
        assertEquals(3, server.state().getJSONArray("questions").length());

        // A seeded question's thread refuses an empty answer too, and its single answer entry
        // stays the only one.
        tap(list, row(list, "发票怎么开"), false);
        final QuestionActivity thread = startedActivity(QuestionActivity_.class);
        waitUntil("thread", new Callable<Boolean>() {
            public Boolean call() {
                return screenTexts(thread).contains("本月的发票怎么开？");
            }
        });
        assertRefused(thread, R.id.button_submit, R.string.question_answer_text_alert_empty);
        assertEquals(1, serverQuestion("发票怎么开").getJSONArray("answers").length());
    }

    /**
     * Logs in, opens the history, waits for the seeded question, recreates the screen and waits
     * again on the new instance, which is returned.
     */
    private QuestionsAndNotificationsActivity openQuestions() throws Exception {
        MainActivity main = loginAs("13800000001", "admin", "123456");
        main.findViewById(R.id.menu_questions).performClick();
        ActivityController<QuestionsAndNotificationsActivity_> shown = startedController(QuestionsAndNotificationsActivity_.class);
        waitUntil("question history", () -> row(shown.get(), "发票怎么开") != null);
        // the screen turns: the new one lists the history again
        final QuestionsAndNotificationsActivity list = shown.recreate().get();
        waitUntil("question history", new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "发票怎么开") != null;
            }
        });
        return list;
    }

    /** The next activity the caller started for a result, with its request code. */
    private static IntentForResult nextForResult(Activity caller, Class<?> type) {
        // Each call takes the next recorded start, so entries with no component or for another
        // class are passed over until the wanted one.
        IntentForResult started;
        do {
            started = shadowOf(caller).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null || !type.getName().equals(started.intent.getComponent().getClassName()));
        return started;
    }

    /**
     * Taps the button, waits for a showing alert, checks its message against the resource and
     * dismisses it; dismissing matters because the wait tests isShowing on the latest dialog.
     */
    private void assertRefused(Activity activity, int buttonId, int messageId) {
        activity.findViewById(buttonId).performClick();
        waitUntil("message", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        assertEquals(activity.getString(messageId), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * Calls the list's drop-down callback directly, as a pull on the list would.
     */
    private static void refresh(QuestionsAndNotificationsActivity list) {
        ((DropDownListView) list.findViewById(R.id.drop_down_list)).onDropDown();
    }

    /** The shown row of the question with that title, or null. */
    private static View row(Activity activity, String title) {
        // Only visible children are searched, so an off-screen question gives null; children
        // without a title view are skipped.
        ListView listView = activity.findViewById(R.id.drop_down_list);
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView t = listView.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) return listView.getChildAt(i);
        }
        return null;
    }

    private static void tap(Activity activity, View row, boolean longPress) {
        ListView listView = activity.findViewById(R.id.drop_down_list);
        // The position comes from the row's view; a long press calls the long-click listener
        // directly, while a tap goes through performItemClick.
        int position = listView.getPositionForView(row);
        if (longPress) {
            listView.getOnItemLongClickListener().onItemLongClick(listView, row, position, listView.getItemIdAtPosition(position));
        } else {
            listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        }
    }

    /**
     * Returns the first server question with that title, or null when none has it.
     */
    private JSONObject serverQuestion(String title) throws Exception {
        JSONArray questions = server.state().getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++)
            if (title.equals(questions.getJSONObject(i).getString("title"))) return questions.getJSONObject(i);
        return null;
    }
}
