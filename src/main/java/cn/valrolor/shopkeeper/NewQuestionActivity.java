/*
 * Lets the user write a question with a title, a body and up to three pictures, then posts it to
 * the server. An empty grid cell offers the camera or a file picker. Each picture is compressed
 * into a temp file named from the current image count and added to the adapter, whose change
 * callback updates the "n/3" label. Sending is checked on the UI thread. A background method then
 * uploads each picture, joins the returned paths with semicolons and posts the question with them.
 */
package cn.valrolor.shopkeeper;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valrolor.shopkeeper.adapter.ImagesAdapter;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.ImageUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.Topbar;
import cn.trinea.android.common.util.FileUtils;

import com.android.view.EnhencedEditText;
import com.pridevel.component.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_new_question)
public class NewQuestionActivity extends BaseActivity {

    private static final int UPLOAD_IMAGE_FILE_SELECT_CODE = 241;
    private static final int UPLOAD_IMAGE_FILE_CAMERA_CODE = 242;

    @App
    MainApplication mApp;

    @ViewById(R.id.topbar)
    Topbar mTopbar;

    @Bean
    SQLiteHelper mSQLiteHelper;

    @ViewById(R.id.edittext_object_text)
    EditText mObjectTextView;

    @ViewById(R.id.edittext_subject_text)
    EnhencedEditText mSubjectTextView;

    @ViewById(R.id.textview_subject_text_count)
    TextView mSubjectTextCount;

    @ViewById(R.id.gridview)
    GridView mGridView;

    @ViewById(R.id.textview_image_count)
    TextView mImageCount;

    @Bean
    @NonConfigurationInstance
    ImagesAdapter mImagesAdapter;

    @Bean
    WebClientHelper mWebClientHelper;

    @AfterInject
    protected void afterInject() {
        mApp.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        mImagesAdapter.destroy();

        mApp.unregisterActivity(this);
        super.onDestroy();
    }

    @AfterViews
    protected void afterViews() {
        // This 255 must match the "/255" written by subjectTextCountChanged, so change both
        // together.
        mSubjectTextView.setMaxLength(255);
        // The callback rewrites the counter on every adapter change, so adding or deleting a
        // picture updates the label without any other call.
        mImagesAdapter.setCallbacks(new ImagesAdapter.Callbacks() {
            @Override
            public void onDataSetChanged() {
                mImageCount.setText(mImagesAdapter.getImageCount() + "/3");
            }
        });
        mGridView.setAdapter(mImagesAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, the same code a successful send uses, so the caller
        // cannot tell a cancel from a send by the result code.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @AfterTextChange(R.id.edittext_subject_text)
    protected void subjectTextCountChanged() {
        // Counts the characters now in the field; for example, 12 characters typed shows "12/255".
        mSubjectTextCount.setText(mSubjectTextView.length() + "/255");
    }

    @Click(R.id.button_send)
    protected void onSendQuestionClicked(View view) {
        // Only the first failing check is reported and nothing is sent: empty title, then a title
        // over 20 characters (a 21-character title fails), then an empty body. Body length is not
        // checked here because setMaxLength already caps it.
        if (TextUtils.isEmpty(mObjectTextView.getText().toString())) {
            showMessage(getString(R.string.question_object_text_alert_empty));
        } else if (mObjectTextView.getText().toString().length() > 20) {
            showMessage(getString(R.string.question_object_text_alert_too_long));
        } else if (TextUtils.isEmpty(mSubjectTextView.getText().toString())) {
            showMessage(getString(R.string.question_subject_text_alert_empty));
        } else {
            // The button view is passed along so the background steps can update and end the same
            // progress indicator.
            showProgress(true, R.string.loading_upload_image, view);

            sendQuestion(view);
        }
    }

    @Background
    protected void sendQuestion(View view) {
        try {
            ArrayList<String> uploadedImagePaths = new ArrayList<String>();
            // Pictures are uploaded one at a time. An upload whose status is not "OK" is left out
            // of the list without a message. For example, with three pictures and a failed second
            // upload, img_path carries only the first and third paths.
            for (int i = 0; i < mImagesAdapter.getImageCount(); i++) {
                CommonResult result = mWebClientHelper.create("qacenter/post-image")
                        .putFile("image", mImagesAdapter.getItem(i))
                        .doPost();
                if (TextUtils.equals(result.getStatus(), "OK")) {
                    uploadedImagePaths.add(result.getData().getString("img_path"));
                }
            }

            // The progress text changes from uploading to sending once every upload has been
            // tried.
            showProgress(true, getString(R.string.loading_send), view);

            // With no pictures, or none uploaded, joining the empty list sends an empty img_path.
            CommonResult result = mWebClientHelper.create("qacenter/new-question")
                    .put("title", mObjectTextView.getText().toString())
                    .put("text", mSubjectTextView.getText().toString())
                    .put("img_path", TextUtils.join(";", uploadedImagePaths))
                    .doPost();
            if (TextUtils.equals(result.getStatus(), "OK")) {
                showProgress(false, null, view);
                setResult(RESULT_OK);
                finish();
            } else if (WebClientHelper.isShopUnavailable(result)) {
                showMessage(result.getErrorMsg(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mApp.unBindShop();
                        mApp.restart(NewQuestionActivity.this);
                    }
                });
                showProgress(false, null, view);
            } else {
                showProgress(false, result.getErrorMsg(), view);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by a picture upload, ends in the internet error
            // message; nothing is retried.
            Log.e(getClass().getSimpleName(), "sendQuestion Exception", e);
            showProgress(false, R.string.internet_error, view);
        }

    }

    /**
     * The camera writes to the temp path built from the current image count. getCameraData
     * rebuilds the same path from the same count, so the count must not change between the two
     * calls.
     */
    protected void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                    + String.format(FileDirUtils.getTempImagePath(this), mImagesAdapter.getImageCount())));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // A value of 1 for this extra asks the capture app for high quality.
            intent.putExtra("android.intent.extra.videoQuality", 1);
            startActivityForResult(intent, UPLOAD_IMAGE_FILE_CAMERA_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.please_install_camara, Toast.LENGTH_SHORT).show();
        }
    }

    @OnActivityResult(UPLOAD_IMAGE_FILE_CAMERA_CODE)
    protected void getCameraData(int resultCode, Intent data) {
        // The path is rebuilt from the same template and count that openCamera used, which locates
        // the photo the camera saved.
        if (RESULT_OK == resultCode) {
            String path = Environment.getExternalStorageDirectory() + String.format(FileDirUtils.getTempImagePath(this),
                    mImagesAdapter.getImageCount());
            try {
                // Source and target are the same path, so the photo is compressed in place.
                ImageUtils.compressImageFile(path, 512000L, path);
            } catch (OutOfMemoryError e) {
                mApp.releaseImageCache();
                ImageUtils.compressImageFile(path, 512000L, path);
            }
            // The picture is added only when the file exists, so a capture that saved nothing adds
            // nothing. Using the current count as the index appends it at the end.
            if (FileUtils.isFileExist(path)) {
                mImagesAdapter.addItem(mImagesAdapter.getImageCount(), path);
            }
        }
    }

    protected void openFiles() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image type is accepted, and CATEGORY_OPENABLE limits the choice to content that can
        // be opened as a stream.
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.text_images)),
                    UPLOAD_IMAGE_FILE_SELECT_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.please_install_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    @OnActivityResult(UPLOAD_IMAGE_FILE_SELECT_CODE)
    protected void getUploadImagePath(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            String path = null;
            if (uri != null) {
                Log.i("File Path", "uri:" + uri);
                path = ImageUtils.getPath(this, uri);
                Log.i("File Path", "path:" + path);
                String targetPath = Environment.getExternalStorageDirectory()
                        + String.format(FileDirUtils.getTempImagePath(this),
                        mImagesAdapter.getImageCount());
                try {
                    // If compression does not report success, path keeps the resolved original
                    // file, which can still be added below if it exists.
                    if (ImageUtils.compressImageFile(path, 512000L, targetPath)) {
                        path = targetPath;
                    }
                } catch (OutOfMemoryError e) {
                    mApp.releaseImageCache();
                    if (ImageUtils.compressImageFile(path, 512000L, targetPath)) {
                        path = targetPath;
                    }
                }
                if (FileUtils.isFileExist(path)) {
                    mImagesAdapter.addItem(mImagesAdapter.getImageCount(), path);
                }
            }
        }
    }

    @ItemClick(R.id.gridview)
    protected void onImageItemClicked(int position) {
        // An empty item marks the add cell, which offers a camera or file source. A filled cell
        // opens its picture in ViewImageActivity.
        if (TextUtils.isEmpty(mImagesAdapter.getItem(position))) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setPositiveButton(R.string.text_camara, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openCamera();
                        }
                    })
                    .setNegativeButton(R.string.text_files, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openFiles();
                        }
                    })
                    .show();
        } else {
            ViewImageActivity_.intent(this).extraImagePath(mImagesAdapter.getItem(position))
                    .start();
        }
    }

    @ItemLongClick(R.id.gridview)
    protected void onImageItemLongClicked(int position) {
        // A long press passes the position to the adapter's alertBeforeDeleteImage.
        mImagesAdapter.alertBeforeDeleteImage(position);
    }
}
