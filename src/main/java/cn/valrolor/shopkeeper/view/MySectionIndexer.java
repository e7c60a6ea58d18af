package cn.valrolor.shopkeeper.view;

import android.widget.SectionIndexer;

/**
 * Sections of a list laid out one block after another: section i covers counts[i] rows starting
 * where section i - 1 ends. Before bindData every lookup answers -1.
 */
public class MySectionIndexer implements SectionIndexer {

    private String[] mSections = new String[0];
    private int[] mPositions = new int[0];
    private int[] mCounts = new int[0];
    private int mCount;

    /**
     * sections and counts go together index by index. An empty section starts where the next
     * one starts and owns no row.
     */
    public void bindData(String[] sections, Integer[] counts) {
        mSections = sections;
        mPositions = new int[counts.length];
        mCounts = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            mCounts[i] = counts[i];
            position += mCounts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * The first row of the section, or -1 when there is no such section (e.g. the one after the
     * last).
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mPositions.length) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * The non-empty section that holds the row, or -1 for a row outside the list. So
     * getPositionForSection(getSectionForPosition(p)) == p only on the first row of a section.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= mCount) {
            return -1;
        }
        for (int i = mPositions.length - 1; i >= 0; i--) {
            if (mCounts[i] > 0 && mPositions[i] <= position) {
                return i;
            }
        }
        return -1;
    }
}
