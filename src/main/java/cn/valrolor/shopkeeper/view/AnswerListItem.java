/*
 * Shows one entry of an answer thread. bind fills in the text and time, and draws a left or right
 * bubble depending on the author id. It also rebuilds a row of thumbnails from the answer's
 * semicolon-separated image names, and tapping one opens a viewer for that image. bind calls
 * destroy before adding new thumbnails, so a reused row never keeps old images. The subclass fills
 * the view and preference fields before bind can be used.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.ViewImageActivity_;
import cn.valrolor.shopkeeper.database.bean.AnswerInfo;
import cn.valrolor.shopkeeper.pref.AppPref_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.list_item_answer)
public class AnswerListItem extends LinearLayout {

    @Pref
    AppPref_ mAppPref;

    @Pref
    InterfacePref_ mInterfacePref;

    @ViewById(R.id.imageview_user_left)
    ImageView mUserLeftImageView;
    @ViewById(R.id.imageview_user_right)
    ImageView mUserRightImageView;
    @ViewById(R.id.linearlayout_images)
    LinearLayout mImagesViewGroup;
    @ViewById(R.id.linearlayout_content)
    LinearLayout mContentViewGroup;
    @ViewById(R.id.time)
    TextView mTimeView;
    @ViewById(R.id.text)
    TextView mTextView;

    private AnswerInfo mAnswer;

    public AnswerListItem(Context context) {
        super(context);
    }

    public AnswerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only ImageThumbView children get destroy; any other child is just removed.
     */
    public void destroy() {
        // Release the resources held by the image thumbnails before removing them.
        for(int i = 0; i < mImagesViewGroup.getChildCount(); ++i) {
            View child = mImagesViewGroup.getChildAt(i);
            if(child instanceof ImageThumbView) {
                ((ImageThumbView)child).destroy();
            }
        }
        mImagesViewGroup.removeAllViews();    }

    public AnswerListItem bind(final AnswerInfo answer) {
        // Does nothing when an equal answer is bound again, so binding the same item twice does
        // not reload its images or text.
        if(mAnswer == null || !mAnswer.equals(answer)) {
            this.mAnswer = answer;

            destroy();

            // For example, "a.jpg;;b.jpg" splits into "a.jpg", "" and "b.jpg". The empty piece is
            // skipped below, leaving two thumbnails.
            String[] pictureUrlArray = TextUtils.isEmpty(answer.getImagePath()) ? new String[0] : answer
                    .getImagePath().split(";");

            for (String url : pictureUrlArray) {
                Log.e("picture:", "url:" + url);
                if (TextUtils.isEmpty(url.trim())) {
                    continue;
                }

                final String finalUrl = "http://" + mInterfacePref.serverUrl().get() + "/upload/images/" + mInterfacePref.enterpriseID().get() + "/" + mInterfacePref.accountID().get() + "/" + url;

                View imageView = ImageThumbView_.build(getContext()).bind(finalUrl);
                mImagesViewGroup.addView(imageView);

                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own finalUrl, so each thumbnail opens its own
                        // image.
                        ViewImageActivity_.intent(getContext()).extraImageUrl(finalUrl).start();
                    }
                });
            }

            mTextView.setText(answer.getText());
            mTimeView.setText(answer.getCreated());
            // Author id 1 gets black text and a right-aligned bubble; every other id gets blue
            // text and a left-aligned bubble.
            if (answer.getUserID() == 1) {
                mTextView.setTextColor(0xff000000);
                mContentViewGroup.setBackgroundResource(R.drawable.ic_man_text_bg);
                mTimeView.setTextColor(0xff000000);
                // INVISIBLE, unlike GONE, keeps the hidden avatar's space in the layout.
                mUserLeftImageView.setVisibility(View.INVISIBLE);
                mUserRightImageView.setVisibility(View.VISIBLE);
                mContentViewGroup.setGravity(Gravity.RIGHT);
            } else {
                mTextView.setTextColor(0xff0000ff);
                mTimeView.setTextColor(0xff0000ff);
                mContentViewGroup.setBackgroundResource(R.drawable.ic_woman_text_bg);
                mUserLeftImageView.setVisibility(View.VISIBLE);
                mUserRightImageView.setVisibility(View.INVISIBLE);
                mContentViewGroup.setGravity(Gravity.LEFT);
            }
        }

        return this;
    }
}
