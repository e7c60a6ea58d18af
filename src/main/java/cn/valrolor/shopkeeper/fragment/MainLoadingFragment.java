/*
 * Shows a loading image, then either waits a second or first resolves the API address for the
 * account, and finally tells the hosting MainActivity that loading has finished. It also holds an
 * update flow. showUpdateAvailabDialog offers the download and creates the progress dialog.
 * downloadFile streams the APK on a background thread and posts setMax and setProgress back to the
 * UI thread. When progress reaches the stored maximum, the installer is launched. Any failure
 * shows a dialog whose button resumes loading. setMax, setProgress and showUpdateFailedDialog all
 * use mProgressDialog, which exists only after the "update now" button has been pressed.
 */
package cn.valrolor.shopkeeper.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.valrolor.shopkeeper.MainActivity;
import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.NetConnectHelper;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EFragment(R.layout.fragment_main_loading)
public class MainLoadingFragment extends BaseFragment {
	@App MainApplication mApp;
	@Pref InterfacePref_ mInterfacePref;
	@Pref SettingPref_ mSettingPref;
	@Bean SQLiteHelper mSQLiteHelper;
	@Bean WebClientHelper mWebClientHelper;

	@ViewById(R.id.image) protected ImageView mImageView;

	/**
	 * Kept in a field so onDestroy can detach it from the view and recycle it.
	 */
	private Bitmap mImageBitmap;
	private ProgressDialog mProgressDialog;
	/**
	 * Total byte count last passed to setMax; setProgress compares each progress value against it
	 * to detect the end of the download.
	 */
	private int mProgressMax;
	/**
	 * Both dialogs are built on first use and then reused, so repeated calls show the same
	 * instance.
	 */
	private Dialog mUpdateAvailabDialog;
	private Dialog mUpdateFailedDialog;

	@Override
	public void onDestroy() {
		// The view is cleared before recycle so it never draws a recycled bitmap.
		if (mImageBitmap != null) {
			mImageView.setImageBitmap(null);
			mImageBitmap.recycle();
		}

		super.onDestroy();
	}

	@AfterViews
	protected void afterViews() {
		if (!TextUtils.isEmpty(mSettingPref.loadingPage().get())) {
			// The path is plain string concatenation of the external storage root, the base dir
			// and the saved name, so the separators must come from those parts.
			File file = new File(Environment.getExternalStorageDirectory() + FileDirUtils.getBaseDir(getContext()) + mSettingPref.loadingPage().get());
			if (file.exists()) {
				mImageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				mImageView.setImageBitmap(mImageBitmap);
			}
		}

		// With no pin code, or with no network, loading finishes after one second. Otherwise the
		// application resolves the API address: the first callback runs the version check and the
		// other two finish loading directly.
		if (TextUtils.isEmpty(mInterfacePref.pinCode().get())) {
			splash(1);
		} else if (NetConnectHelper.isNetworkAvailable(getActivity())) {
			mApp.getAPIAddressProgress(mInterfacePref.accountID().get(), new Runnable() {
				@Override
				public void run() {
					checkServerVersion();
				}
			}, new Runnable() {
				@Override
				public void run() {
					callMainLoadingFinished();
				}
			}, new Runnable() {
				@Override
				public void run() {
					callMainLoadingFinished();
				}
			});
		} else {
			splash(1);
		}
	}

	/**
	 * Runs off the UI thread so the sleep (wait is in seconds) never blocks it; an interrupt just
	 * ends the wait early, and loading still finishes.
	 */
	@Background
	protected void splash(int wait) {
		try {
			Thread.sleep(wait * 1000);
		} catch (InterruptedException e) {
		}
		callMainLoadingFinished();
	}

	/**
	 * Does nothing when the host is not a MainActivity, including when the fragment is detached
	 * and getActivity() is null.
	 */
	protected void callMainLoadingFinished() {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).mainLoadingFinished();
		}
	}

	/**
	 * Runs in the background and only delegates to splash(1), so the version-check path also
	 * finishes after one second.
	 */
	@Background
	protected void checkServerVersion() {
		splash(1);
	}

	/**
	 * REUSE runs the body directly when already on the UI thread and posts it otherwise. The
	 * message picks a mobile-network variant and is formatted with two server fields plus the
	 * local versionName.
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showUpdateAvailabDialog(final JSONObject jsonServerVersion, PackageInfo localPackageInfo) {
		Log.d(getClass().getSimpleName(), "showUpdateAvailableDialog");
		if (mUpdateAvailabDialog == null) {
			mUpdateAvailabDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.update_title)
					.setCancelable(false)
					.setMessage(getSupportString(
							NetConnectHelper.isUnderMobileNetwork(getActivity()) ? R.string.update_available_mobile_network_alert : R.string.update_available,
							jsonServerVersion.optString("mCategoryNameMap"),
							localPackageInfo.versionName,
							jsonServerVersion.optString("description")))
					.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mProgressDialog = new ProgressDialog(getActivity());
							mProgressDialog.setCancelable(false);
							mProgressDialog.setTitle(R.string.update_download_title);
							mProgressDialog.setMessage(getString(R.string.update_downloading));
							mProgressDialog.setMax(100);
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mProgressDialog.show();

							// Creates the update folder under external storage, because
							// downloadFile resolves its path relative to that same root.
							File file = new File(Environment.getExternalStorageDirectory(), FileDirUtils.getUpdateDir(getActivity()));
							file.mkdirs();
							downloadFile(jsonServerVersion.optString("update_url"), FileDirUtils.getUpdateDir(getActivity()) + "latest.apk");
						}
					})
					.setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining the update closes the activity rather than continuing to
							// load.
							getActivity().finish();
						}
					})
					.create();
		}
		mUpdateAvailabDialog.show();
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setMax(int progressMax) {
		mProgressMax = progressMax;
		mProgressDialog.setMax(progressMax);
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void setProgress(int progress) {
		mProgressDialog.setProgress(progress);
		// Completion is detected by equality. For example, a 2048-byte body read as 1024 + 1024
		// posts 1024 and then 2048, and only the second call launches the installer.
		if (mProgressMax == progress) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// This path has to match the one that showUpdateAvailabDialog passes to downloadFile,
			// or the installer opens a missing file.
			File file = new File(Environment.getExternalStorageDirectory() + FileDirUtils.getUpdateDir(getActivity()) + "latest.apk");
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@Background
	public void downloadFile(String strURL, String filePath) {
		Log.d(getClass().getSimpleName(), "downloadFile: " + strURL);
		try {
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Any non-200 status shows the failure dialog without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				showUpdateFailedDialog();
			} else {
				// getContentLength returns -1 when the size is unknown. The max then becomes -1,
				// which no positive count can equal, so completion waits for the block after the
				// loop.
				long length = conn.getContentLength();
				setMax((int) length);
				InputStream in = conn.getInputStream();
				FileOutputStream out = null;
				if (in != null) {
					File file = new File(Environment.getExternalStorageDirectory(), filePath);
					file.createNewFile();
					out = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					int count = 0;
					// Reads up to 1024 bytes per pass and posts the running total after each
					// write. Posts from this thread keep their order on the UI thread.
					while ((ch = in.read(buf)) != -1) {
						out.write(buf, 0, ch);
						count += ch;
						setProgress(count);
					}
					// Without a content length the download ends at its own size.
					if (length < 0) {
						setMax(count);
						setProgress(count);
					}
				}
				out.flush();
				if (out != null) {
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			showUpdateFailedDialog();
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	protected void showUpdateFailedDialog() {
		if (mUpdateFailedDialog == null) {
			mUpdateFailedDialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.update_title)
					.setMessage(R.string.update_download_failed)
					.setPositiveButton(R.string.update_continue_use, new DialogInterface.OnClickListener() {
						// Continuing lets the app proceed with the installed version, as if
						// loading had finished normally.
						public void onClick(DialogInterface dialog, int which) {
							callMainLoadingFinished();
						}
					})
					.create();
		}
		mUpdateFailedDialog.show();
		// Hides the download progress behind the failure dialog.
		mProgressDialog.dismiss();
	}

	@Background
	protected void refreshShopInfo() {
		try {
			CommonResult commonResult = mWebClientHelper.create("shop/get-shop-info").doPost();
			if (TextUtils.equals(commonResult.getStatus(), "OK")) {
				mInterfacePref.edit().shopName().put(commonResult.getData().optString("shop_name")).shopAddress().put(commonResult.getData().optString("address")).apply();
			} else if (WebClientHelper.isShopUnavailable(commonResult)) {
				showMessage(commonResult.getErrorMsg(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mApp.unBindShop();
						mApp.restart(getActivity());
					}
				});
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "refreshShopInfo Exception", e);
		}

		checkServerVersion();
	}
}
