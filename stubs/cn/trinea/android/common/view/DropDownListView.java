/*
 * Stand-in written for this project for the library cn.trinea.android.common (DropDownListView).
 * It is not the original library; it offers only what this app's code calls. Its views and texts
 * are made in code, so it needs no resources.
 */
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with two optional extras.
 * <ul>
 * <li>Drop-down style: a header row (so adapter items start at list position 1), folded away until
 * the list, scrolled to its top, is pulled down. Let go after a long enough pull, it shows that it
 * is loading and calls the {@link OnDropDownListener}; {@link #onDropDown()} does the same from
 * code. {@link #onDropDownComplete(CharSequence)} folds it again and shows the given text (e.g. the
 * time of the update) under its title.</li>
 * <li>On-bottom style: a footer button that, when tapped or when the list is scrolled to its end,
 * shows that it is loading and calls the on-bottom listener; {@link #onBottomComplete()} makes it
 * ready again.</li>
 * </ul>
 */
public class DropDownListView extends ListView {

    /**
     * Told when the header asks for a refresh.
     */
    public interface OnDropDownListener {

        void onDropDown();
    }

    private static final String HEADER_PULL_TEXT = "下拉刷新";
    private static final String HEADER_RELEASE_TEXT = "松开刷新";
    private static final String HEADER_LOADING_TEXT = "正在刷新…";
    private static final String FOOTER_DEFAULT_TEXT = "加载更多";
    private static final String FOOTER_LOADING_TEXT = "正在加载…";

    private static final int STATE_NORMAL = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_LOADING = 3;

    /** a pull of the finger counts this much towards the header */
    private static final float PULL_RATIO = 0.5f;

    private final LinearLayout header;
    private final TextView headerText;
    private final TextView headerSecondText;
    private final ProgressBar headerProgress;
    private final int headerHeight;
    private final int releaseDistance;
    private final Button footerButton;

    private boolean dropDownStyle;
    private boolean onBottomStyle;
    private OnDropDownListener onDropDownListener;
    private View.OnClickListener onBottomListener;
    private int headerState = STATE_NORMAL;
    private boolean bottomLoading;
    private boolean tracking;
    private float downY;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        int padding = dp(10);
        header.setPadding(padding, padding, padding, padding);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        header.addView(headerProgress, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, 0, padding, 0);
        headerText = new TextView(context);
        headerText.setText(HEADER_PULL_TEXT);
        texts.addView(headerText);
        headerSecondText = new TextView(context);
        headerSecondText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerSecondText.setVisibility(View.GONE);
        texts.addView(headerSecondText);
        header.addView(texts);
        header.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        releaseDistance = Math.max(headerHeight, dp(60));
        setHeaderPull(0);

        footerButton = new Button(context);
        footerButton.setText(FOOTER_DEFAULT_TEXT);
        footerButton.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottom();
            }
        });

        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && onBottomStyle
                        && getLastVisiblePosition() == getCount() - 1) {
                    onBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * Shows the pull-down header (the app only ever turns it on).
     */
    public void setDropDownStyle(boolean isDropDownStyle) {
        if (isDropDownStyle && !dropDownStyle) {
            dropDownStyle = true;
            addHeaderView(header, null, false);
        }
    }

    public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
        this.onDropDownListener = onDropDownListener;
    }

    /**
     * Refreshes as a pull of the header does: shows the header loading and calls the listener.
     * Nothing happens without the drop-down style or while a refresh is under way.
     */
    public void onDropDown() {
        if (!dropDownStyle || headerState == STATE_LOADING) {
            return;
        }
        setHeaderState(STATE_LOADING);
        setSelection(0);
        if (onDropDownListener != null) {
            onDropDownListener.onDropDown();
        }
    }

    /**
     * Ends a refresh: folds the header and shows secondText under its title (nothing when null).
     */
    public void onDropDownComplete(CharSequence secondText) {
        if (secondText != null) {
            headerSecondText.setText(secondText);
            headerSecondText.setVisibility(View.VISIBLE);
        }
        setHeaderState(STATE_NORMAL);
    }

    /**
     * Shows (true) or removes (false) the load-more footer.
     */
    public void setOnBottomStyle(boolean isOnBottomStyle) {
        if (isOnBottomStyle == onBottomStyle) {
            return;
        }
        onBottomStyle = isOnBottomStyle;
        if (isOnBottomStyle) {
            addFooterView(footerButton, null, false);
        } else {
            removeFooterView(footerButton);
        }
    }

    /**
     * @param onBottomListener called with the footer button when more is asked for
     */
    public void setOnBottomListener(View.OnClickListener onBottomListener) {
        this.onBottomListener = onBottomListener;
    }

    /**
     * Ends a load-more: the footer button is ready again.
     */
    public void onBottomComplete() {
        bottomLoading = false;
        footerButton.setText(FOOTER_DEFAULT_TEXT);
        footerButton.setEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dropDownStyle && headerState != STATE_LOADING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = getFirstVisiblePosition() == 0;
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking && getFirstVisiblePosition() == 0) {
                        tracking = true;
                        downY = ev.getY();
                    }
                    if (tracking) {
                        int pull = (int) ((ev.getY() - downY) * PULL_RATIO);
                        if (pull <= 0) {
                            setHeaderState(STATE_NORMAL);
                        } else {
                            setHeaderState(pull >= releaseDistance ? STATE_RELEASE : STATE_PULL);
                            setHeaderPull(pull);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (headerState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        onDropDown();
                    } else {
                        setHeaderState(STATE_NORMAL);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void onBottom() {
        if (!onBottomStyle || bottomLoading || onBottomListener == null) {
            return;
        }
        bottomLoading = true;
        footerButton.setText(FOOTER_LOADING_TEXT);
        footerButton.setEnabled(false);
        onBottomListener.onClick(footerButton);
    }

    private void setHeaderState(int state) {
        headerState = state;
        switch (state) {
            case STATE_PULL:
                headerText.setText(HEADER_PULL_TEXT);
                headerProgress.setVisibility(View.GONE);
                break;
            case STATE_RELEASE:
                headerText.setText(HEADER_RELEASE_TEXT);
                headerProgress.setVisibility(View.GONE);
                break;
            case STATE_LOADING:
                headerText.setText(HEADER_LOADING_TEXT);
                headerProgress.setVisibility(View.VISIBLE);
                setHeaderPull(headerHeight);
                break;
            case STATE_NORMAL:
            default:
                headerText.setText(HEADER_PULL_TEXT);
                headerProgress.setVisibility(View.GONE);
                setHeaderPull(0);
                break;
        }
    }

    /** shows pull pixels of the header: 0 folds it, its height shows all of it */
    private void setHeaderPull(int pull) {
        int padding = dp(10);
        header.setPadding(padding, pull - headerHeight + padding, padding, padding);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
