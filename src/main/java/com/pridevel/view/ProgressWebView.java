/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and installs a WebChromeClient that
 * drives it: below 100 the bar is shown and set to the progress, and at 100 it is hidden. Because
 * a WebView holds one chrome client, a later call to setWebChromeClient replaces this one and the
 * bar stops updating.
 */
package com.pridevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin horizontal progress bar along its top edge. The bar follows the page's
 * loading progress and hides when the page has loaded.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts 3 dp to pixels for the current screen; at a density of 2 this gives 6 px, and
		// the cast truncates any fraction.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// WebView is an AbsoluteLayout, so these params with x 0 and y 0 pin the bar to the
		// top-left corner at full width.
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		// Matches the 0 to 100 range of the progress that onProgressChanged reports.
		mProgressBar.setMax(100);
		// Stays hidden until the first progress below 100 arrives.
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() != View.VISIBLE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
