/*
 * Backs a grid of image thumbnails for upload. It holds a list of image paths and, while below the
 * maximum, shows one extra slot whose item is the empty string. Every data change, including those
 * from addItem, removeItem, setMaxImages and destroy, destroys all thumbnail views handed out so
 * far, redraws the grid and then tells the Callbacks listener. Tapping a thumbnail that has a path
 * asks for confirmation before removing that path.
 */
package cn.valrolor.shopkeeper.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.view.ImageThumbView;
import cn.valrolor.shopkeeper.view.ImageThumbView_;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ImagesAdapter extends BaseAdapter {

    public static final int DEFAULT_MAX_IMAGES = 3;
    @RootContext
    Context context;
    private ArrayList<String> mUploadImagePaths = new ArrayList<String>();
    /**
     * Views returned by getView, tracked so that notifyDataSetChanged can destroy them before the
     * grid is rebuilt.
     */
    private ArrayList<ImageThumbView> mImageThumbViews = new ArrayList<ImageThumbView>();
    private int maxImages = DEFAULT_MAX_IMAGES;
    Callbacks mCallbacks;
    public interface Callbacks{
        void onDataSetChanged();
    }
    /**
     * Fallback listener, so mCallbacks is never null and notifyDataSetChanged can always call it.
     */
    public static final Callbacks dummyCallbacks = new Callbacks() {
        @Override
        public void onDataSetChanged() {
        }
    };

    public ImagesAdapter(){
        mCallbacks = dummyCallbacks;
    }

    public int getMaxImages() {
        return maxImages;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
        notifyDataSetChanged();
    }

    public void destroy() {
        mUploadImagePaths.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Positions must be within the path list, or ArrayList throws IndexOutOfBoundsException;
        // for addItem the end position is also allowed.
        mUploadImagePaths.remove(position);
        notifyDataSetChanged();
    }
    public void addItem(int position,String imagePath) {
        mUploadImagePaths.add(position, imagePath);
        notifyDataSetChanged();
    }
    public boolean containsPath(String imagePath) {
        return mUploadImagePaths.contains(imagePath);
    }

    public void setCallbacks(Callbacks listener) {
        if (listener != null) mCallbacks = listener;
        else mCallbacks = dummyCallbacks;
    }

    @Override
    public void notifyDataSetChanged() {
        // Old thumbnails are destroyed before the base refresh rebuilds them. The listener is
        // called last, after the adapter already reports the new counts.
        for (ImageThumbView imageThumbView : mImageThumbViews) {
            imageThumbView.destroy();
        }
        mImageThumbViews.clear();
        super.notifyDataSetChanged();
        mCallbacks.onDataSetChanged();
    }

    public int getImageCount(){
        return mUploadImagePaths.size();
    }

    @Override
    public int getCount() {
        // The extra empty slot appears only while below the maximum; for example, with a maximum
        // of 3, zero paths give 1 row, two paths give 3 rows, and three paths give 3 rows.
        return mUploadImagePaths.size() >= maxImages ? maxImages : mUploadImagePaths.size()+1;
    }

    @Override
    public String getItem(int position) {
        // A position past the last path is the extra slot and yields "".
        return position >= mUploadImagePaths.size() ? "" : mUploadImagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ImageThumbView imageThumbView;
        if (contentView == null) {
            imageThumbView = ImageThumbView_.build(context);
            contentView = imageThumbView;
        } else {
            imageThumbView = (ImageThumbView) contentView;
        }
        // Recycled views are re-added here because notifyDataSetChanged cleared the list.
        if (!mImageThumbViews.contains(imageThumbView)) mImageThumbViews.add(imageThumbView);
        // The click listener captures the position used at bind time.
        imageThumbView.bind(getItem(position), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertBeforeDeleteImage(position);
            }
        });
        return contentView;
    }

    public void alertBeforeDeleteImage(final int position) {
        // The empty slot has no path, so tapping it opens no dialog.
        if (!TextUtils.isEmpty(getItem(position))) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.delete_image)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeItem(position);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

}
