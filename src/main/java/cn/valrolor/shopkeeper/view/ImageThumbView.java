/*
 * Shows one image thumbnail with an optional remove button. The image comes either from a remote
 * URL through the application's image cache or from a local file decoded down to thumbnail size.
 * Both bind methods call destroy to reset earlier state before loading, and each returns the view
 * so calls can be chained. The image views and mApp are filled in by the ImageThumbView_ subclass,
 * so bind must only run after that subclass has inflated the layout.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.util.ImageUtils;

import java.io.FileInputStream;
import java.io.IOException;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.web_image_thumb)
public class ImageThumbView extends RelativeLayout {

    @App
    MainApplication mApp;

    @ViewById(R.id.imageview)
    ImageView mImageView;

    @ViewById(R.id.remove_image)
    ImageView removeImage;

    /**
     * Holds only a bitmap this view decoded from a local file, which is why destroy may recycle
     * it; images loaded from a URL are never stored here.
     */
    private Bitmap bitmap;

    private String mLocalPath;
    private String mUrl;

    public ImageThumbView(Context context) {
        super(context);
    }

    public ImageThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clears the image view before recycling so it never draws a recycled bitmap. It also forgets
     * both the path and the URL, so the next bind of any path or URL loads again.
     */
    public void destroy() {
        mImageView.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        mLocalPath = null;
        mUrl = null;
    }

    public ImageThumbView bind(String url) {

        // A repeated identical URL leaves the view untouched; any other value, null included,
        // resets and reloads.
        if (!TextUtils.equals(url, mUrl)) {
            destroy();
            mUrl = url;

            removeImage.setVisibility(View.GONE);
            mApp.getImageCache().get(mUrl, mImageView);
        }

        return this;
    }

    public ImageThumbView bind(String path, View.OnClickListener removeImageClickListener) {

        // 如果和上次绑定的是同样的一个 path，则判定为同样的一个 image，不再次绑定
        if (bitmap != null && TextUtils.equals(path, mLocalPath)) {
            return this;
        }

        // 重置所有状态变量
        destroy();
        mLocalPath = path;

        // The remove button shows only for a non-empty path that comes with a listener; an empty
        // path instead gets the add-image placeholder below.
        removeImage.setVisibility(TextUtils.isEmpty(path) || removeImageClickListener == null ? View.GONE : View.VISIBLE);

        if (TextUtils.isEmpty(path)) {
            mImageView.setImageResource(R.drawable.add_image);
            removeImage.setOnClickListener(null);
        } else {

            // 通过路径获取图片
            try {
                FileInputStream fis = new FileInputStream(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the image dimensions into options without allocating
                // pixels, and the sample-size calculation on the second pass depends on them.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();

                // 读第二次，结合采样缩小图片
                FileInputStream fis2 = new FileInputStream(path);
                // A fresh stream is opened because the first decode consumed the previous one; the
                // sample size is computed from the bounds and a 120 by 120 target.
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, 120, 120);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(fis2, null, options);
                fis2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If reading fails or the file cannot be decoded, bitmap stays null and the view shows
            // nothing, and the same-path check above lets the next bind try again.
            mImageView.setImageBitmap(bitmap);
            removeImage.setOnClickListener(removeImageClickListener);
        }

        return this;
    }
}
