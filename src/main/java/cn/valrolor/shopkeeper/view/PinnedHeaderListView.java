package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose adapter may be a PinnedHeaderAdapter; its onScroll calls configureHeaderView
 * with the first visible row.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * What the list asks of its adapter for the pinned header.
     */
    public interface PinnedHeaderAdapter {
        /**
         * 0: no header (gone), 1: header shown at the top, 2: header pushed up by the next
         * section's first row.
         */
        int getPinnedHeaderState(int position);

        /**
         * Fills the header for the section of position. alpha runs from 255 (opaque) down while
         * the header is pushed out.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    /** No pinned header view is set, so there is nothing to place. */
    public void configureHeaderView(int position) {
    }
}
