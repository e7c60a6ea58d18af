package com.pridevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all of its rows, for use inside a ScrollView. It does not
 * scroll or recycle rows itself; the scrolling parent moves it as a whole.
 */
public class FullHeightListView extends ListView {

	public FullHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Measures with the largest height a MeasureSpec can carry as an upper bound, so ListView
	 * measures every row and takes their sum.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
