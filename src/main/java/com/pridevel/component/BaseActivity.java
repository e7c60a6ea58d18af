/*
 * Base for activities that lock the screen while work runs and report results with toasts and
 * alert dialogs. Each showProgress overload ends in realShowProgress on the main thread, called
 * directly or posted through the shared handler. It records the state in processing and then shows
 * either an in-layout overlay with id base_status or, when the layout has none, a spinner dialog
 * built on first use. Hiding also passes the message to showMessage, so a non-null message becomes
 * an alert. Toasts and dialogs go to NotifyHelper with the same handler.
 */
package com.pridevel.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevel.R;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Shared by all instances of this class; background callers post their UI work through it.
	 */
	private static Handler baseHandler = new Handler();
	/**
	 * Written only in realShowProgress under this object's monitor and read through isProcessing;
	 * true from a show call until a hide call has run.
	 */
	protected boolean processing = false;
	/**
	 * Built on the first call that needs it and reused after that; used only when the layout has
	 * no base_status view.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * First field that failed filterEmptyInput; assigned only while it is null.
	 */
	protected EditText focusView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Uses the same monitor as the write in realShowProgress, so other threads see the latest
	 * value; a call posted from a background thread changes nothing until the handler runs it.
	 */
	public synchronized boolean isProcessing() {
		return this.processing;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected Context getActionBarThemedContextCompat() {
	    // On API 14 and later returns the action bar's themed context, otherwise the activity
	    // itself.
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActionBar().getThemedContext() : this;
	}
	
	public void showProgress(final boolean show, final int progressMsgRes) {
		showProgress(show, progressMsgRes, null);
	}
	
	public void showProgress(final boolean show, final int progressMsgRes, final View v) {
		try {
			// If resolving the resource throws IllegalStateException, the fixed text "loading..."
			// is shown instead.
			showProgress(show, getString(progressMsgRes), v);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showProgress(show, "loading...", v);
		}
	}
	
	public void showProgress(final boolean show, final CharSequence progressMsg) {
		showProgress(show, progressMsg, null);
	}
	
	public void showProgress(final boolean show, final CharSequence progressMsg, final View v) {
		//Check whether on UI thread or not
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			realShowProgress(show, progressMsg, v);
		} else {
			baseHandler.post(new Runnable() {
				
				@Override
				public void run() {
					realShowProgress(show, progressMsg, v);
				}
			});
		}
	}
	
	@SuppressLint({ "Wakelock", "NewApi" })
	private void realShowProgress(final boolean show, final CharSequence progressMsg, final View v) {
		synchronized (this) {
			// Set before any view work, so isProcessing follows the request even if a view step
			// below throws.
			processing = show;
		}
		try {
			// The optional trigger view is disabled while progress shows and enabled again on
			// hide.
			if (v != null)
				v.setEnabled(!show);
			final View mStatusView = findViewById(R.id.base_status);
			if (mStatusView == null) {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				if (show) {
					// A null message keeps whatever text the dialog showed last.
					if (progressMsg != null)
						mProgressDialog.setMessage(progressMsg);
					try {
						mProgressDialog.show();
					} catch (WindowManager.BadTokenException e) {
					}
				} else {
					try {
						mProgressDialog.dismiss();
					} catch (WindowManager.BadTokenException e) {
					}
					// On hide the message becomes an alert; NotifyHelper skips null text, so
					// showProgress(false, (CharSequence) null) only hides, while a resource-id
					// hide always resolves text and shows it.
					showMessage(progressMsg);
				}
			} else {
				// Every touch on the overlay is consumed, so taps do not reach the views under it.
				mStatusView.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				if (show) {
					TextView mStatusMessageView = (TextView) findViewById(R.id.base_status_message);
					// A null message clears the label rather than leaving older text.
					if (mStatusMessageView != null)
						mStatusMessageView.setText(progressMsg == null ? "" : progressMsg);
				} else {
					showMessage(progressMsg);
				}
				mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					// for Android 3.2 or later
					int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
					// Made visible even when hiding so the fade can be seen: on hide alpha runs
					// from its value to 0 over the short animation time, then onAnimationEnd sets
					// GONE.
					mStatusView.setVisibility(View.VISIBLE);
					mStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});
					
				} else {
					// for pre-3.2
					mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		} catch (Exception e) {
			// Errors from the view work are printed and dropped; processing keeps its new value.
			e.printStackTrace();
		}
	}
	
	public void showToast(int progressMsgRes) {
		NotifyHelper.showToast(baseHandler, this, progressMsgRes);
	}
	
	public void showToast(String progressMsg) {
		NotifyHelper.showToast(baseHandler, this, progressMsg);
	}
	
	public void showMessage(int messageRes) {
		showMessage(messageRes, null);
	}
	
	public void showMessage(CharSequence message) {
		showMessage(message, null);
	}
	
	public void showMessage(int messageRes, OnClickListener onPositiveButtonListener) {
		NotifyHelper.showMessage(baseHandler, this, messageRes, onPositiveButtonListener);
	}
	
	public void showMessage(CharSequence message, OnClickListener onPositiveButtonListener) {
		NotifyHelper.showMessage(baseHandler, this, message, onPositiveButtonListener);
	}
	
	public void showMessage(int messageRes, OnClickListener onPositiveButtonListener, OnClickListener onNegativeButtonListener) {
		NotifyHelper.showMessage(baseHandler, this, messageRes, onPositiveButtonListener, onNegativeButtonListener);
	}
	
	public void showMessage(CharSequence message, OnClickListener onPositiveButtonListener, OnClickListener onNegativeButtonListener) {
		NotifyHelper.showMessage(baseHandler, this, message, onPositiveButtonListener, onNegativeButtonListener);
	}	
	
	/**
	 * Clears any old error, then flags the field if empty; checking empty A and then empty B
	 * leaves focusView at A until it is reset to null.
	 */
	protected void filterEmptyInput(EditText editText, String errorMsg) {
		editText.setError(null);
		if (TextUtils.isEmpty(editText.getText().toString())) {
			editText.setError(errorMsg);
			if (focusView == null) {
				focusView = editText;
			}
		}
	}
}
