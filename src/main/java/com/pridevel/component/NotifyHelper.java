/*
 * Static helpers that show toasts and alert dialogs from any thread. Each overload taking a
 * handler checks whether it runs on the main thread; if so it builds the view at once, otherwise
 * it posts the same call to that handler and returns before anything appears. The context-only
 * overloads do the building: toasts default to LENGTH_LONG, and dialogs use the system alert title
 * and icon with an OK button and an optional Cancel button. Failures while building a dialog or a
 * resource-id toast are swallowed, so such a call shows nothing and reports nothing.
 */
package com.pridevel.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class NotifyHelper {

	/**
	 * Each showMessage overload only forwards to showDialog; a missing second listener means no
	 * Cancel button.
	 */
	public static void showMessage(Handler baseHandler, final Context context, final int messageRes, final OnClickListener onPositiveButtonListener) {
		showDialog(baseHandler, context, messageRes, onPositiveButtonListener, null);
	}
	
	public static void showMessage(Handler baseHandler, final Context context, final int messageRes, final OnClickListener onPositiveButtonListener, final OnClickListener onNegativeButtonListener) {
		showDialog(baseHandler, context, messageRes, onPositiveButtonListener, onNegativeButtonListener);
	}
	
	public static void showMessage(Handler baseHandler, final Context context, final CharSequence message, final OnClickListener onPositiveButtonListener) {
		showDialog(baseHandler, context, message, onPositiveButtonListener, null);
	}
	
	public static void showMessage(Handler baseHandler, final Context context, final CharSequence message, final OnClickListener onPositiveButtonListener, final OnClickListener onNegativeButtonListener) {
		showDialog(baseHandler, context, message, onPositiveButtonListener, onNegativeButtonListener);
	}
	
	public static void showToast(Handler baseHandler, final Context context, final int progressMsgRes) {
		// Duration defaults to LENGTH_LONG.
		showToast(baseHandler, context, progressMsgRes, Toast.LENGTH_LONG);
	}
	
	public static void showToast(Handler baseHandler, final Context context, final int progressMsgRes, final int duration) {
		//Check whether on UI thread or not
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			showToast(context, progressMsgRes, duration);
		} else {
			baseHandler.post(new Runnable() {
				
				@Override
				public void run() {
					showToast(context, progressMsgRes, duration);
				}
			});
		}
	}
	
	public static void showToast(final Context context, final int progressMsgRes, final int duration) {
		try {
			// Any exception, such as an unknown resource id, is caught and dropped, so nothing
			// appears.
			Toast.makeText(context, progressMsgRes, duration).show();
		} catch (Exception e) {
		}
	}
	
	public static void showToast(Handler baseHandler, final Context context, final CharSequence progressMsg) {
		showToast(baseHandler, context, progressMsg, Toast.LENGTH_LONG);
	}
	
	public static void showToast(Handler baseHandler, final Context context, final CharSequence progressMsg, final int duration) {
		//Check whether on UI thread or not
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			showToast(context, progressMsg, duration);
		} else {
			baseHandler.post(new Runnable() {
				
				@Override
				public void run() {
					showToast(context, progressMsg, duration);
				}
			});
		}
	}
	
	public static void showToast(final Context context, final CharSequence progressMsg, final int duration) {
		// Null or empty text shows no toast; this overload has no try block, so an exception from
		// makeText reaches the caller or the posted runnable.
		if (!TextUtils.isEmpty(progressMsg))
			Toast.makeText(context, progressMsg, duration).show();
	}
	
	public static void showDialog(Handler baseHandler, final Context context, final int messageRes, final OnClickListener onPositiveButtonListener) {
		// Only a positive listener here, so the dialog gets no Cancel button.
		showDialog(baseHandler, context, messageRes, onPositiveButtonListener, null);
	}
	
	public static void showDialog(Handler baseHandler, final Context context, final int messageRes, final OnClickListener onPositiveButtonListener, final OnClickListener onNegativeButtonListener) {
		//Check whether on UI thread or not
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			showDialog(context, messageRes, onPositiveButtonListener, onNegativeButtonListener);
		} else {
			baseHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(context, messageRes, onPositiveButtonListener, onNegativeButtonListener);
				}
			});
		}
	}
	
	/**
	 * Unlike the text overload there is no null check here; the resource is always looked up.
	 */
	public static void showDialog(final Context context, final int messageRes, final OnClickListener onPositiveButtonListener, final OnClickListener onNegativeButtonListener) {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder
					.setTitle(android.R.string.dialog_alert_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(messageRes);
			
			// With either listener set, back and outside touches no longer close the dialog, so a
			// button must be pressed; with none it stays cancelable.
			if (onPositiveButtonListener != null || onNegativeButtonListener != null)
				dialogBuilder.setCancelable(false);
			
			// OK is always added; with a null listener pressing it just closes the dialog.
			dialogBuilder.setPositiveButton(android.R.string.ok, onPositiveButtonListener);

			// Cancel appears only when a negative listener is given.
			if (onNegativeButtonListener != null)
				dialogBuilder.setNegativeButton(android.R.string.cancel, onNegativeButtonListener);

			// show builds and displays the dialog; an exception from it or from the setup above is
			// caught and dropped.
			dialogBuilder.show();
		} catch (Exception e) {
		}
	}
	
	public static void showDialog(Handler baseHandler, final Context context, final CharSequence message, final OnClickListener onPositiveButtonListener) {
		// Forwards with no negative listener, giving an OK-only dialog.
		showDialog(baseHandler, context, message, onPositiveButtonListener, null);
	}
	
	public static void showDialog(Handler baseHandler, final Context context, final CharSequence message, final OnClickListener onPositiveButtonListener, final OnClickListener onNegativeButtonListener) {
		//Check whether on UI thread or not
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			showDialog(context, message, onPositiveButtonListener, onNegativeButtonListener);
		} else {
			baseHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog(context, message, onPositiveButtonListener, onNegativeButtonListener);
				}
			});
		}
	}
	
	public static void showDialog(final Context context, final CharSequence message, final OnClickListener onPositiveButtonListener, final OnClickListener onNegativeButtonListener) {
		// A null message returns with no dialog; realShowProgress relies on this to hide progress
		// without an alert.
		if (message != null)
			try {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder
					.setTitle(android.R.string.dialog_alert_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(message);
				
				// Same rule as the resource variant: any listener makes the dialog non-cancelable.
				if (onPositiveButtonListener != null || onNegativeButtonListener != null)
					dialogBuilder.setCancelable(false);
				
				// OK is always present; Cancel follows only with a negative listener.
				dialogBuilder.setPositiveButton(android.R.string.ok, onPositiveButtonListener);

				if (onNegativeButtonListener != null)
					dialogBuilder.setNegativeButton(android.R.string.cancel, onNegativeButtonListener);

				// Errors from building or showing are swallowed, so a failed dialog shows nothing.
				dialogBuilder.show();
			} catch (Exception e) {
			}
	}
}
