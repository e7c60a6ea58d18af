package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valrolor.shopkeeper.MainApplication;
import cn.valrolor.shopkeeper.R;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A material's picture in an order list row, loaded from its url through the app image cache.
 * The child view and mApp are assigned by the generated MaterialImageView_, so create instances
 * through MaterialImageView_.build or inflate MaterialImageView_ from XML.
 */
@EViewGroup(R.layout.material_image)
public class MaterialImageView extends RelativeLayout {

    @App
    MainApplication mApp;

    @ViewById(R.id.imageview)
    ImageView mImageView;

    private String mUrl;

    public MaterialImageView(Context context) {
        super(context);
    }

    public MaterialImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing when url equals the current one, so a row bound again keeps its picture.
     * Otherwise the old picture is cleared and the new one is asked of the image cache, whose
     * callback sets it on the image view.
     */
    public MaterialImageView bind(String url) {
        if (!TextUtils.equals(url, mUrl)) {
            mUrl = url;
            mImageView.setImageBitmap(null);
            mApp.getImageCache().get(mUrl, mImageView);
        }
        return this;
    }
}
