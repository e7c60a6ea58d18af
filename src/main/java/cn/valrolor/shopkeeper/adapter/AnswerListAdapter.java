/*
 * Shows the answers to one question as a list, reading rows from a database cursor and turning
 * each row into an AnswerInfo bound to an AnswerListItem view. The cursor is opened in the
 * constructor. Every view built by newView is remembered so that destroy() can release them all,
 * and the owner should call it when the list is no longer shown.
 */
package cn.valrolor.shopkeeper.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.database.bean.AnswerInfo;
import cn.valrolor.shopkeeper.view.AnswerListItem;
import cn.valrolor.shopkeeper.view.AnswerListItem_;

import java.util.ArrayList;

public class AnswerListAdapter extends CursorAdapter{
    /**
     * Views created by newView, kept so destroy() can release each one; bindView reuses views
     * already recorded here.
     */
    private ArrayList<AnswerListItem> mAnswerListItems = new ArrayList<AnswerListItem>();

    public AnswerListAdapter(Context context, long questionID) {
        // The third argument asks CursorAdapter to requery automatically when the cursor's content
        // changes.
        super(context, SQLiteHelper_.getInstance_(context).getAnswerCursor(questionID),true);
    }

    public void destroy() {
        for (AnswerListItem answerListItem : mAnswerListItems) {
            answerListItem.destroy();
        }
        // Clearing after destroying drops the references, so a second destroy() call does nothing.
        mAnswerListItems.clear();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Recycled views that are not answer items are left unbound.
        if (view instanceof AnswerListItem) {
            ((AnswerListItem) view).bind(new AnswerInfo().parseCursor(cursor));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        AnswerListItem answerListItem = AnswerListItem_.build(context).bind(new AnswerInfo().parseCursor(cursor));
        if (!mAnswerListItems.contains(answerListItem)) mAnswerListItems.add(answerListItem);
        return answerListItem;
    }

}
