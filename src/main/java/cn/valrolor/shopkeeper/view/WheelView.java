package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: a column of text rows, offset blank rows above and below the items so that
 * every item can reach the middle row, which holds the selection. After a drag or fling it snaps
 * to the nearest item and reports it.
 */
public class WheelView extends ScrollView {

    /**
     * Told the selected item each time the wheel comes to rest on one. selectedIndex is the index
     * in the list given to setItems.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SCROLL_CHECK_DELAY = 50;
    private static final int COLOR_SELECTED = 0xff0288ce;
    private static final int COLOR_NORMAL = 0xffbbbbbb;

    private LinearLayout mItemsLayout;
    private final List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    private int mSelectedIndex;
    private int mItemHeight;
    private int mInitialY;
    private Runnable mScrollerTask;
    private OnWheelViewListener mOnWheelViewListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mItemsLayout);

        // Polls the scroll position until it stops changing, then snaps to the nearest item.
        mScrollerTask = new Runnable() {
            @Override
            public void run() {
                int newY = getScrollY();
                if (mInitialY == newY) {
                    snap(newY);
                } else {
                    mInitialY = newY;
                    postDelayed(mScrollerTask, SCROLL_CHECK_DELAY);
                }
            }
        };
    }

    /**
     * The number of blank rows above and below the items, so 2 × offset + 1 rows show. Set it
     * before setItems.
     */
    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> list) {
        mItems.clear();
        mItems.addAll(list);

        mItemsLayout.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mItemsLayout.addView(createView(""));
        }
        for (String item : mItems) {
            mItemsLayout.addView(createView(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mItemsLayout.addView(createView(""));
        }
        if (mSelectedIndex >= mItems.size()) {
            mSelectedIndex = 0;
        }
        refreshItemView(mSelectedIndex * mItemHeight);
        requestLayout();
    }

    /**
     * Scrolls the item at position (an index in the list given to setItems) into the middle row.
     * It takes effect once the view is laid out, and does not call the listener.
     */
    public void setSeletion(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mSelectedIndex = position;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, mSelectedIndex * mItemHeight);
            }
        });
        refreshItemView(mSelectedIndex * mItemHeight);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        mOnWheelViewListener = onWheelViewListener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        if (mItemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    /**
     * Exactly as tall as the rows on show.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mInitialY = getScrollY();
            postDelayed(mScrollerTask, SCROLL_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Moves from scroll position y to the nearest item and reports it.
     */
    private void snap(int y) {
        if (mItemHeight == 0 || mItems.isEmpty()) {
            return;
        }
        final int remainder = y % mItemHeight;
        int index = y / mItemHeight;
        if (remainder > mItemHeight / 2) {
            index++;
        }
        index = Math.max(0, Math.min(index, mItems.size() - 1));
        final int targetY = index * mItemHeight;
        if (targetY != y) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, targetY);
                }
            });
        }
        mSelectedIndex = index;
        if (mOnWheelViewListener != null) {
            mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    /**
     * Colours the row nearest the middle as selected and the others as normal.
     */
    private void refreshItemView(int y) {
        if (mItemHeight == 0) {
            return;
        }
        int position = y / mItemHeight + mOffset;
        if (y % mItemHeight > mItemHeight / 2) {
            position++;
        }
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            TextView itemView = (TextView) mItemsLayout.getChildAt(i);
            itemView.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
