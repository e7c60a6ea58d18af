/*
 * Fragment base whose helpers forward progress, toast and message calls to the hosting activity
 * when it is a BaseFragmentActivity. When the fragment is detached, getActivity gives null; when
 * the host is another type, the call does nothing and returns no error. Input checks set an error
 * on an EditText and remember the first failing field in focusView, the same way the activity
 * bases do. filterInput lets the caller decide, through an InputFilter, what counts as invalid.
 */
package com.pridevel.component;

import android.annotation.TargetApi;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Tells lint to treat this class as targeting API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseFragment extends Fragment {

	/**
	 * Set only while null, so it holds the first field that failed since the last reset.
	 */
	protected EditText focusView = null;

	public String getSupportString(int resId, Object... formatArgs) {
		// Returns an empty string when there is no BaseFragmentActivity host; otherwise formats
		// the resource with the given arguments.
		return getActivity() != null && getActivity() instanceof BaseFragmentActivity ? super.getString(resId, formatArgs) : "";
	}

	protected boolean isProcessing() {
		// Reports false when detached or hosted by another activity type.
		return getActivity() != null && getActivity() instanceof BaseFragmentActivity ? ((BaseFragmentActivity) getActivity()).isProcessing() : false;
	}
	
	/**
	 * An inner class, not static, so each instance needs an enclosing fragment; filter returns
	 * true when the input is to be rejected.
	 */
	public abstract class InputFilter {
		protected InputFilter() {
		}

		public abstract boolean filter(EditText editText);
	}
	
	public void showProgress(final boolean show, final int progressMsgRes) {
		// Every forwarding helper repeats this guard, so without a matching host the call is
		// dropped.
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showProgress(show, progressMsgRes);
		}
	}

	public void showProgress(final boolean show, final int progressMsgRes, final View v) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showProgress(show, progressMsgRes, v);
		}
	}

	public void showProgress(final boolean show, final CharSequence progressMsg) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showProgress(show, progressMsg);
		}
	}

	public void showProgress(final boolean show, final CharSequence progressMsg, final View v) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showProgress(show, progressMsg, v);
		}
	}
	
	public void showToast(int messageRes) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showToast(messageRes);
		}
	}

	public void showToast(String message) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showToast(message);
		}
	}

	public void showMessage(int messageRes) {
		// Passing a null listener yields an OK-only dialog that stays cancelable.
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showMessage(messageRes, null);
		}
	}

	public void showMessage(CharSequence message) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showMessage(message, null);
		}
	}

	public void showMessage(int messageRes, OnClickListener onPositiveButtonListener) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showMessage(messageRes, onPositiveButtonListener);
		}
	}

	public void showMessage(CharSequence message, OnClickListener onPositiveButtonListener) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showMessage(message, onPositiveButtonListener);
		}
	}

	public void showMessage(int messageRes, OnClickListener onPositiveButtonListener, OnClickListener onNegativeButtonListener) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showMessage(messageRes, onPositiveButtonListener, onNegativeButtonListener);
		}
	}

	public void showMessage(CharSequence message, OnClickListener onPositiveButtonListener, OnClickListener onNegativeButtonListener) {
		if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) getActivity()).showMessage(message, onPositiveButtonListener, onNegativeButtonListener);
		}
	}

	protected void filterEmptyInput(EditText editText, String errorMsg) {
		// Clears any old error first, so a field fixed since the last check loses its mark.
		editText.setError(null);
		if (TextUtils.isEmpty(editText.getText().toString())) {
			editText.setError(errorMsg);
			if (focusView == null) {
				focusView = editText;
			}
		}
	}

	protected void filterInput(EditText editText, String errorMsg, InputFilter filter) {
		editText.setError(null);

		// A true result marks the field and may record it in focusView; a filter that returns true
		// for text shorter than 6 characters flags "abc" but passes "abcdef".
		if (filter.filter(editText)) {
			editText.setError(errorMsg);
			if (focusView == null) {
				focusView = editText;
			}
		}
	}
}
