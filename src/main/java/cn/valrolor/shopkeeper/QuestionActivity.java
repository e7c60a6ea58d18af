/*
 * Shows one question thread, chosen by the question id extra, and lets the user post a text answer
 * with images attached. On start, readQuestion marks the question read on the server. syncQuestion
 * then fetches the question and any answers newer than the last stored one, writes them to the
 * local SQLite store, and hands the question to showQuestion on the UI thread. Sending uploads
 * each picked image first, then posts the answer with the returned paths; on success it reopens
 * this screen for the same question and finishes. Images come from the camera or a file picker,
 * are compressed to a temp file and are added to mImagesAdapter. A shop-unavailable response from
 * any call unbinds the shop and restarts the app.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valrolor.shopkeeper.adapter.AnswerListAdapter;
import cn.valrolor.shopkeeper.adapter.ImagesAdapter;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.QuestionInfo;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.ImageUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.trinea.android.common.util.FileUtils;

import com.android.view.EnhencedEditText;
import com.pridevel.component.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_question)
public class QuestionActivity extends BaseActivity
{
	@App
	MainApplication mApp;
	@ViewById(R.id.textview_title)
	TextView mTitleView;
	@ViewById(R.id.state)
	TextView mStateView;
	@ViewById(R.id.answers)
	ListView mAnswerListView;
	/**
	 * Created by showQuestion and kept across configuration changes, so it can already be non-null
	 * when showQuestion runs again on the new instance.
	 */
	@NonConfigurationInstance
	AnswerListAdapter mAnswerListAdapter;
	@ViewById(R.id.textview_time)
	TextView mTimeView;
	@ViewById(R.id.linearlayout_bottom)
	LinearLayout mBottomViewGroup;
	@ViewById(R.id.edittext_answer)
	EnhencedEditText mAnswerView;
	@ViewById(R.id.gridview_images)
	GridView mImagesGridView;
	/**
	 * Holds the picked image paths and is kept across configuration changes, so the images survive
	 * a rotation; an item with an empty path acts as the add slot (see onImageItemClicked).
	 */
	@Bean
	@NonConfigurationInstance
	ImagesAdapter mImagesAdapter;
	@ViewById(R.id.textview_image_count)
	TextView mImageCountView;
	@ViewById(R.id.linearlayout_image_button)
	LinearLayout mImageButtonViewGroup;
	@ViewById(R.id.text_image_count)
	TextView mImageCount;
	@Bean
	SQLiteHelper mSQLiteHelper;
	@Bean
	WebClientHelper mWebClientHelper;
	/**
	 * Stays 0 when the extra is not supplied.
	 */
	@Extra
	long extraQuestionID = 0l;

	@AfterInject
	protected void afterInject()
	{
		mApp.registerActivity(this);
		// Paired with releaseImageCache in onDestroy.
		mApp.initImageCache();
	}

	@Override
	protected void onDestroy()
	{
		if (mAnswerListAdapter != null)
		{
			mAnswerListAdapter.destroy();
		}
		// mImagesAdapter is an injected bean and always present; mAnswerListAdapter exists only
		// after showQuestion has run, hence its null check. Across a configuration change the
		// images adapter is handed on to the new instance with its images.
		if (!isChangingConfigurations())
			mImagesAdapter.destroy();

		mApp.unregisterActivity(this);
		mApp.releaseImageCache();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back always reports RESULT_OK to the caller, whatever happened on this screen.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@AfterViews
	protected void afterViews()
	{
		// Caps the answer text at 255 characters.
		mAnswerView.setMaxLength(255);
		mImagesAdapter.setCallbacks(new ImagesAdapter.Callbacks()
		{
			@Override
			public void onDataSetChanged()
			{
				// For example, two picked images show "2/3".
				mImageCount.setText(mImagesAdapter.getImageCount() + "/3");
			}
		});
		mImagesGridView.setAdapter(mImagesAdapter);

		// This progress is hidden at the end of syncQuestion, or by readQuestion's own error
		// branches when sync is skipped.
		showProgress(true, R.string.loading);
		readQuestion();
	}

	@Background
		protected void readQuestion()
	{
		try
		{
			// This is the only call here that passes an explicit value (10000) to doPost.
			CommonResult _CommonResult = mWebClientHelper.create("qacenter/read-question")
					.put("question_id", extraQuestionID)
					.doPost(10000);
			// Only an explicit non-OK reply stops the flow; a thrown exception still goes on to
			// syncQuestion, so stored data can be shown offline.
			if (TextUtils.equals(_CommonResult.getStatus(), "OK"))
			{
				// 读取成功后同步消息
				syncQuestion();
			}
			else if (WebClientHelper.isShopUnavailable(_CommonResult))
			{
				// Confirming the dialog drops the bound shop and restarts the application from
				// this activity.
				showMessage(_CommonResult.getErrorMsg(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mApp.unBindShop();
						mApp.restart(QuestionActivity.this);
					}
				});
				showProgress(false, null);
			}
			else
			{
				showMessage(_CommonResult.getErrorMsg(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				showProgress(false, null);
			}
		}
		catch (Exception e)
		{
			Log.e(getClass().getSimpleName(), "syncQuestions Exception", e);
			// 读取失败失败后同步消息
			syncQuestion();
		}
	}

	@Background
		protected void syncQuestion()
	{
		// The question must already be in the local store. The unread reset is persisted only when
		// the server returns a question object, because saveQuestion runs only then.
		QuestionInfo _Question = mSQLiteHelper.getQuestion(extraQuestionID);
		_Question.setUnreadCount(0);
		try
		{
			// after_time is the time of the newest stored answer, so the server is asked only for
			// answers after it, and syncAnswers merges them into the store.
			CommonResult _CommonResult = mWebClientHelper.create("qacenter/get-question-detail")
			.put("question_id", extraQuestionID)
			.put(
					"after_time",
					mSQLiteHelper.getLastAnswerTime(extraQuestionID))
					.doPost();
			if (TextUtils.equals(_CommonResult.getStatus(), "OK"))
			{
				JSONObject _QuestionJSONObject = _CommonResult.getData()
						.optJSONObject("question");
				if (_QuestionJSONObject != null)
				{
					_Question.parseJSON(_QuestionJSONObject);
					mSQLiteHelper.saveQuestion(_Question);
				}
				// Runs even when the reply has no question object; optJSONArray yields null if
				// "answers" is missing.
				mSQLiteHelper.syncAnswers(_Question.getId(), _CommonResult.getData()
						.optJSONArray("answers")); 
				showQuestion(_Question);
			}
			else if (WebClientHelper.isShopUnavailable(_CommonResult))
			{
				showMessage(_CommonResult.getErrorMsg(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mApp.unBindShop();
						mApp.restart(QuestionActivity.this);
					}
				});
			}
			else
			{
				showMessage(_CommonResult.getErrorMsg(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
			}
		}
		catch (Exception e)
		{
			// On any failure during sync, the locally stored question is shown as it is.
			Log.e(getClass().getSimpleName(), "syncQuestion Exception", e);
			// 同步消息过程中发生异常时，直接显示数据
			showQuestion(_Question);
		}
		// Reached on every path through this method, including the error-dialog branches, so the
		// progress from afterViews is always hidden.
		showProgress(false, null);
	}

	@UiThread
		protected void showQuestion(QuestionInfo question)
	{
		mTitleView.setText(getString(R.string.question_object_text)
				+ question.getTitle());
		mTimeView.setText(question.getCreated());

		// Wait-process shows red, done shows blue and hides the reply bar, and every other status
		// shows green.
		switch (question.getStatus())
		{
		case QuestionInfo.STATUS_WAIT_PROCESS:
			mStateView.setText(R.string.question_status_1);
			mStateView.setBackgroundResource(R.drawable.bg_order_state_no_comfirm_circle);
			mStateView.setTextColor(getResources().getColor(R.color.red));
			break;

		case QuestionInfo.STATUS_DONE:
			mStateView.setText(R.string.question_status_0);
			mStateView.setBackgroundResource(R.drawable.bg_order_state_finished_circle);
			mStateView.setTextColor(getResources()
					.getColor(android.R.color.holo_blue_bright));
			// 已经确认过的问题不能继续发文字或图片，实际上是答案，不是提问。
			mBottomViewGroup.setVisibility(View.GONE);
			break;

		default:
			mStateView.setText(R.string.question_status_2);
			mStateView.setBackgroundResource(R.drawable.bg_order_state_no_delivery_circle);
			mStateView.setTextColor(getResources()
					.getColor(android.R.color.holo_green_light));
			break;
		}

		// Detaches the list before closing the old adapter's cursor, so the list never reads from
		// a closed cursor.
		if (mAnswerListAdapter != null)
		{
			mAnswerListView.setAdapter(null);
			mAnswerListAdapter.getCursor().close();
		}
		// Built only after syncAnswers has run, so the new adapter is created once the stored
		// answers are up to date.
		mAnswerListAdapter = new AnswerListAdapter(this, extraQuestionID);
		mAnswerListView.setAdapter(mAnswerListAdapter);
		// 列表跳到最后一项
		mAnswerListView.setSelection(mAnswerListView.getCount() - 1);
	}

	@Click(R.id.button_submit)
	protected void onSendQuestionClicked(View view)
	{
		// Only the text is checked, so images without any text are rejected.
		if (TextUtils.isEmpty(mAnswerView.getText().toString()))
		{
			showMessage(getString(R.string.question_answer_text_alert_empty));
		}
		else
		{
			showProgress(true, R.string.loading_upload_image, view);
			sendQuestion(view);
		}
	}

	@Background
		protected void sendQuestion(View view)
	{
		try
		{
			CommonResult _CommonResult;
			ArrayList<String> uploadedImagePaths = new ArrayList<String>();
			// Uploads run one at a time. The first failure shows its error and aborts the whole
			// send, and images uploaded earlier are then left unreferenced. For example, two
			// uploads returning "a" and "b" give img_path "a;b".
			for (int i = 0; i < mImagesAdapter.getImageCount(); i++)
			{
				_CommonResult = mWebClientHelper.create("qacenter/post-image")
						.putFile("image", mImagesAdapter.getItem(i))
						.doPost();
				if (TextUtils.equals(_CommonResult.getStatus(), "OK"))
				{
					uploadedImagePaths.add(_CommonResult.getData()
							.getString("img_path"));
				}
				else
				{
					showProgress(false, _CommonResult.getErrorMsg(), view);
					return;
				}
			}

			// Switches the progress message from uploading to sending.
			showProgress(true, R.string.loading_send, view);
			_CommonResult = mWebClientHelper.create("qacenter/new-answer")
					.put("question_id", extraQuestionID)
					.put("text", mAnswerView.getText().toString())
					.put(
							"img_path",
							TextUtils.join(";", uploadedImagePaths))
							.doPost();
			if (TextUtils.equals(_CommonResult.getStatus(), "OK"))
			{
				// 上传成功后重新打开问题页面
				QuestionActivity_.intent(this).extraQuestionID(extraQuestionID)
						.start();
				showProgress(false, null, view);

				// 答案发送成功后立即退出
				finish();
			}
			else if (WebClientHelper.isShopUnavailable(_CommonResult))
			{
				showMessage(_CommonResult.getErrorMsg(), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mApp.unBindShop();
						mApp.restart(QuestionActivity.this);
					}
				});
				showProgress(false, null, view);
			}
			else
			{
				showProgress(false, _CommonResult.getErrorMsg(), view);
			}
		}
		catch (Exception e)
		{
			Log.e(getClass().getSimpleName(), "sendQuestion Exception", e);
			// Any exception, including a failed upload or parse, ends with the generic network
			// error message.
			showProgress(false, R.string.internet_error, view);
		}
	}

	@Click(R.id.linearlayout_image_button)
	protected void showImages()
	{
		// The button group and the image grid always change visibility together.
		if (mImageButtonViewGroup.getVisibility() == View.VISIBLE)
		{
			mImageButtonViewGroup.setVisibility(View.GONE);
			mImagesGridView.setVisibility(View.GONE);
		}
		else
		{
			mImageButtonViewGroup.setVisibility(View.VISIBLE);
			mImagesGridView.setVisibility(View.VISIBLE);
		}
	}

	protected void openCamera()
	{
		try
		{
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// The temp file name is formatted with the current image count. getCameraData rebuilds
			// the same path from the count, so the count must not change while the camera is open.
			Uri uri = Uri
					.fromFile(new File(Environment.getExternalStorageDirectory()
							+ String.format(
									FileDirUtils.getTempImagePath(this),
									mImagesAdapter.getImageCount())));
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 100 * 1024);
			startActivityForResult(imageCaptureIntent,
					UPLOAD_IMAGE_FILE_CAMERA_CODE);
		}
		catch (ActivityNotFoundException e)
		{
			// Shown when no activity can handle the capture intent.
			Toast.makeText(this, R.string.please_install_camara,
					Toast.LENGTH_SHORT).show();
		}
	}

	@OnActivityResult(UPLOAD_IMAGE_FILE_CAMERA_CODE)
	protected void getCameraData(int resultCode, Intent data)
	{
		if (Activity.RESULT_OK == resultCode)
		{
			String imagePath = Environment.getExternalStorageDirectory()
					+ String.format(
							FileDirUtils.getTempImagePath(this),
							mImagesAdapter.getImageCount());
			try
			{
				// Compresses the photo in place to the 500 * 1024 limit. On OutOfMemoryError it
				// frees the image cache and retries once; a second error propagates.
				ImageUtils.compressImageFile(imagePath, 500 * 1024, imagePath);
			}
			catch (OutOfMemoryError e)
			{
				mApp.releaseImageCache();
				ImageUtils.compressImageFile(imagePath, 500 * 1024, imagePath);
			}
			// Adds the image only if a file exists at the path, for example when the camera
			// actually wrote one.
			if (FileUtils.isFileExist(imagePath))
			{
				mImagesAdapter.addItem(mImagesAdapter.getImageCount(),
						imagePath);
			}
		}
	}

	/**
	 * Request codes that route each result to getUploadImagePath or getCameraData.
	 */
	private static final int UPLOAD_IMAGE_FILE_SELECT_CODE = 241,
			UPLOAD_IMAGE_FILE_CAMERA_CODE = 242;

	protected void openFiles()
	{
		// Asks for any openable image through a chooser titled with text_images.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try
		{
			startActivityForResult(
					Intent.createChooser(intent, getString(R.string.text_images)),
					UPLOAD_IMAGE_FILE_SELECT_CODE);
		}
		catch (android.content.ActivityNotFoundException ex)
		{
			Toast.makeText(this, R.string.please_install_file_manager,
					Toast.LENGTH_SHORT).show();
		}
	}

	@OnActivityResult(UPLOAD_IMAGE_FILE_SELECT_CODE)
		protected void getUploadImagePath(Intent data)
	{
		// Get the Uri of the selected file
		if (data != null)
		{
			Uri uri = data.getData();
			if (uri != null)
			{
				Log.i("File Path", "uri:" + uri);

				// Resolves the returned content Uri to a file path.
				String path = ImageUtils.getPath(this, uri);
				Log.i("File Path", "path:" + path);

				String temp = Environment.getExternalStorageDirectory()
						+ String.format(
								FileDirUtils.getTempImagePath(this),
								mImagesAdapter.getImageCount());
				try
				{
					// If compression to the temp file succeeds, the temp copy is used. Otherwise
					// path keeps the original file, which is then added uncompressed if it exists.
					if (ImageUtils.compressImageFile(path, 500 * 1024, temp))
					{
						// 操作成功，不需要再copy
						path = temp;
					}
				}
				catch (OutOfMemoryError e)
				{
					mApp.releaseImageCache();
					if (ImageUtils.compressImageFile(path, 500 * 1024, temp))
					{
						path = temp;
					}
				}
				if (FileUtils.isFileExist(path))
				{
					mImagesAdapter.addItem(mImagesAdapter.getImageCount(), path);
				}
			}
		}
	}

	@ItemClick(R.id.gridview_images)
	protected void onImageItemClicked(final int position)
	{
		// An empty item opens a camera-or-files dialog; any other item opens the image viewer for
		// its path.
		if (TextUtils.isEmpty(mImagesAdapter.getItem(position)))
		{
			// 空的按钮一直占着位置，用来添加新图片
			new AlertDialog.Builder(this).setCancelable(true)
					.setPositiveButton(R.string.text_camara,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									openCamera();
								}
							})
					.setNegativeButton(R.string.text_files,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
									openFiles();
								}
							}).show();
		}
		else
		{
			ViewImageActivity_.intent(this)
					.extraImagePath(mImagesAdapter.getItem(position)).start();
		}
	}

	@ItemLongClick(R.id.gridview_images)
	protected void onImageItemLongClicked(int position)
	{
		// Deletion goes through the adapter, which asks for confirmation first.
		mImagesAdapter.alertBeforeDeleteImage(position);
	}
}
