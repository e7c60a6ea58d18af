/*
 * Base for support-library activities, and the host that BaseFragment forwards to, with the same
 * progress, toast, message and input helpers as BaseActivity. Every showProgress call reaches
 * realShowProgress on the main thread, sets the processing flag, then drives a base_status overlay
 * if the layout has one, or else a spinner dialog kept in a field. Hiding progress hands the
 * message to showMessage, which turns non-null text into an alert. Toasts and dialogs are built by
 * NotifyHelper, given this class's static handler.
 */
package com.pridevel.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevel.R;

public abstract class BaseFragmentActivity extends FragmentActivity {
	
	/**
	 * One handler for all instances; calls from other threads post their UI work through it.
	 */
	private static Handler baseHandler = new Handler();
	/**
	 * Changed only in realShowProgress under this object's lock; fragments read it through
	 * isProcessing.
	 */
	protected boolean processing = false;
	/**
	 * Created lazily and kept for later calls; unused when the layout contains base_status.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Public so hosted fragments or other callers can read or reset the first failing field.
	 */
	public EditText focusView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected Context getActionBarThemedContextCompat() {
	    // API 14 and later get the action bar's themed context; older versions get this activity.
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getActionBar().getThemedContext() : this;
	}
	
	public synchronized boolean isProcessing() {
		// Locks the same monitor as the write, so a reader on any thread sees the latest value; a
		// posted request has not changed it until the handler runs.
		return processing;
	}

	public void showProgress(final boolean show, final int progressMsgRes) {
		showProgress(show, progressMsgRes, null);
	}
	
	public void showProgress(final boolean show, final int progressMsgRes, final View v) {
		try {
			// An IllegalStateException from resolving the resource falls back to the text
			// "loading...".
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
			// Updated before the view work, so the flag changes even if that work throws.
			processing = show;
		}
		try {
			// The optional view is disabled during progress and re-enabled on hide.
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
					// With null the dialog keeps its previous message.
					if (progressMsg != null)
						mProgressDialog.setMessage(progressMsg);
					try {
						mProgressDialog.show();
					} catch (WindowManager.BadTokenException e) {
					}
				} else {
					try {
						// A BadTokenException from dismiss is ignored; the hide still continues to
						// showMessage.
						mProgressDialog.dismiss();
					} catch (WindowManager.BadTokenException e) {
					}
					// Hiding turns the message into an alert; null text shows nothing, but a
					// resource-id hide always produces text and an alert.
					showMessage(progressMsg);
				}
			} else {
				// Consumes all touches on the overlay, so controls beneath cannot be tapped while
				// it shows.
				mStatusView.setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				if (show) {
					TextView mStatusMessageView = (TextView) findViewById(R.id.base_status_message);
					// Null text clears the label instead of keeping old text.
					if (mStatusMessageView != null)
						mStatusMessageView.setText(progressMsg == null ? "" : progressMsg);
				} else {
					showMessage(progressMsg);
				}
				mStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					// for Android 3.2 or later
					int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
					// Forced visible so the alpha animation runs even when hiding; the end
					// listener applies VISIBLE after a show or GONE after a hide.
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
			// Any failure in the view steps is printed and dropped.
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
	 * Clears the old error and flags the field when empty; only the first failing field since
	 * focusView was last null is kept.
	 */
	public void filterEmptyInput(EditText editText, String errorMsg) {
		editText.setError(null);
		if (TextUtils.isEmpty(editText.getText().toString())) {
			editText.setError(errorMsg);
			if (focusView == null) {
				focusView = editText;
			}
		}
	}
}
