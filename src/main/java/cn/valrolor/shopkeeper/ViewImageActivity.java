/*
 * Full-screen viewer for one image, given either a local file path or a URL, with the path taking
 * precedence. A path is decoded on the spot, downsampled to the screen size. A URL goes through an
 * image cache this activity creates for itself, whose success callback sets the image or closes
 * the screen. With neither extra set, the activity finishes at once. On destroy, the decoded
 * bitmap is recycled and the activity's cache is released.
 */
package cn.valrolor.shopkeeper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.util.ImageUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.util.CacheManager;
import cn.trinea.android.common.util.FileUtils;

import com.pridevel.component.BaseActivity;

import java.io.FileInputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_view_image)
public class ViewImageActivity extends BaseActivity {

    @App
    MainApplication mApp;

    @Bean
    WebClientHelper mWebClientHelper;
    @Pref
    AppPref_ mAppPref;
    @Extra
    String extraImageUrl;
    @Extra
    String extraImagePath;

    @ViewById(R.id.imageview)
    ImageView mImageView;

    private Bitmap mBitmap;
    /**
     * Owned by this activity: null until initFullImageCache runs, and set back to null by
     * releaseFullImageCache.
     */
    private ImageCache FULL_IMAGE_CACHE = null;

    @Override
    public void onDestroy() {
        // The view lets go of the bitmap before it is recycled, so the view never draws a recycled
        // bitmap.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mImageView.setImageBitmap(null);
            mBitmap.recycle();
        }

        releaseFullImageCache();

        super.onDestroy();
    }

    @AfterViews
    protected void afterViews() {
        if (!TextUtils.isEmpty(extraImagePath)) {

            try {
                DisplayMetrics dm = getResources().getDisplayMetrics();

                FileInputStream fis = new FileInputStream(extraImagePath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass reads only the image's width and height. The stream is reopened
                // below because this pass has already consumed it.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fis, null, opts);
                fis.close();

                fis = new FileInputStream(extraImagePath);
                opts.inJustDecodeBounds = false;
                // The sample size is derived from the screen's pixel size, so large photos decode
                // smaller.
                opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, dm.widthPixels, dm.heightPixels);
                mBitmap = BitmapFactory.decodeStream(fis, null, opts);
                fis.close();
            } catch (Exception e) {
                // An open or decode error leaves mBitmap null, so the branch below closes the
                // screen.
                e.printStackTrace();
            }

            if (mBitmap != null) {
                mImageView.setImageBitmap(mBitmap);
            } else {
                finish();
            }
        } else if (!TextUtils.isEmpty(extraImageUrl)) {
            mApp.getImageCache().saveDataToDb(this, getPackageName());

            initFullImageCache();
            getFullImageCache().release();
            getFullImageCache().get(extraImageUrl, mImageView);
        } else {
            finish();
        }
    }

    @Click(R.id.back)
    @Override
    public void onBackPressed() {
        // Also bound to the on-screen back button, so tapping it behaves like the system back key.
        super.onBackPressed();
    }

    /**
     * get the full image cache, initializing it first if needed
     *
     * @return the full image cache
     */
    protected ImageCache getFullImageCache() {
        // Creates the cache on first use so callers never receive null.
        if (FULL_IMAGE_CACHE == null) {
            initFullImageCache();
        }
        return FULL_IMAGE_CACHE;
    }

    /**
     * release full image cache
     */
    protected void releaseFullImageCache() {
        if (FULL_IMAGE_CACHE != null) {
            FULL_IMAGE_CACHE.release();
            FULL_IMAGE_CACHE = null;
            // After dropping the cache reference, the VM is asked to collect the freed bitmaps.
            System.gc();
        }
    }

    /**
     * init full image cache data
     */
    protected void initFullImageCache() {
        if (FULL_IMAGE_CACHE == null) {
            FULL_IMAGE_CACHE = CacheManager.getImageCache();
            FULL_IMAGE_CACHE.initData(this, getPackageName());
            FULL_IMAGE_CACHE.setContext(getApplicationContext());
            // The valid time is 1000 * 30, and forward and backward numbers of 0 keep no
            // neighbouring entries cached ahead of or behind the current image.
            FULL_IMAGE_CACHE.setValidTime(1000 * 30);
            FULL_IMAGE_CACHE.setForwardCacheNumber(0);
            FULL_IMAGE_CACHE.setBackwardCacheNumber(0);

            {
                final DisplayMetrics dm = getResources().getDisplayMetrics();

                FULL_IMAGE_CACHE.setCompressListener(new ImageCache.CompressListener() {

                    @Override
                    public int getCompressSize(String imagePath) {
                        // Doubles the sample size until both scaled sides fall below the screen
                        // size; a missing file returns 1. For a 3000x2000 image on a 1080x1920
                        // screen, 1 gives 3000 and 2 gives 1500, both at least 1080. At 4 the
                        // sides are 750 and 500, both under the limits, so the result is 4.
                        // Because the test uses >=, an image exactly as wide as the screen is
                        // still halved.
                        int sampleSize = 1;

                        if (FileUtils.isFileExist(imagePath)) {
                            BitmapFactory.Options option = new BitmapFactory.Options();
                            option.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imagePath, option);

                            while (option.outWidth / sampleSize >= dm.widthPixels
                                    || option.outHeight / sampleSize >= dm.heightPixels) {
                                sampleSize *= 2;
                            }
                        }

                        return sampleSize;
                    }
                });
            }

            FULL_IMAGE_CACHE.setOnImageCallbackListener(new ImageMemoryCache.OnImageCallbackListener() {

                @Override
                public void onPreGet(String imageUrl, View view) {
                }

                @Override
                public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view,
                                         boolean isInCache) {
                    // A loaded bitmap on an ImageView is displayed; anything else hides the
                    // progress and closes the viewer.
                    if (view != null && loadedImage != null && view instanceof ImageView) {
                        ImageView displayView = (ImageView) view;

                        displayView.setImageBitmap(loadedImage);
                        displayView.setBackgroundResource(android.R.color.transparent);
                        showProgress(false, null);
                    } else {
                        showProgress(false, null);
                        finish();
                    }
                }

                // This callback and onGetFailed do nothing, so a failed load neither closes the
                // screen nor hides any progress.
                @Override
                public void onGetNotInCache(String imageUrl, View view) {
                }

                @Override
                public void onGetFailed(String imageUrl, Bitmap loadedImage, View view,
                                        FailedReason failedReason) {
                }

            });
        }
    }
}
