/*
 * Shows one bulletin passed in as a fragment argument: its title in the top bar, its published
 * time when there is one, and its HTML content in a WebView. Pressing the read button shows
 * progress and posts the bulletin id to the server on a background thread. Then, back on the UI
 * thread, it marks the bulletin read in the local database and, when hosted by BulletinActivity,
 * goes back. A bulletin that is already read gets a back button in place of the read button.
 */
package cn.valrolor.shopkeeper.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.valrolor.shopkeeper.BulletinActivity;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.util.WebClientHelper;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_bulletin)
public class BulletinFragment extends BaseFragment {

    @FragmentArg
    BulletinInfo argBulletinInfo;

    @ViewById(R.id.topbar)
    Topbar mTopbar;

    @ViewById(R.id.button_back)
    Button mBackButton;

    @ViewById(R.id.button_read)
    Button mReadButton;

    @ViewById(R.id.webview)
    WebView mWebView;

    @ViewById(R.id.textview_time)
    TextView mTimeView;

    @Bean
    WebClientHelper mWebClientHelper;

    @Bean
    SQLiteHelper mSQLiteHelper;

    @Pref
    InterfacePref_ mInterfacePref;

    @AfterViews
    protected void afterViews() {
        if (argBulletinInfo != null) {
            mTopbar.setTitle(argBulletinInfo.getTitle());
            // When published is null or empty, the time view keeps whatever text the layout gave
            // it.
            if(!TextUtils.isEmpty(argBulletinInfo.getPublished()))
            	mTimeView.setText(argBulletinInfo.getPublished());
            // The base URL comes from the server preference, so relative links and images in the
            // content resolve against that host. The inline style caps image width at 320px and
            // wraps long words.
            mWebView.loadDataWithBaseURL("http://" + mInterfacePref.serverUrl().get(),
                    "<head><style>img{max-width:320px !important;}</style></head><body width=320px style=\"word-wrap:break-word;\">"
                            + argBulletinInfo.getContent() + "</body>", "text/html",
                    "utf-8", null);
        }
        // Only a read value of 1 swaps the buttons. Any other value leaves the read button
        // showing.
        if (argBulletinInfo != null && argBulletinInfo.getRead() == 1) {
            mReadButton.setVisibility(View.INVISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.button_back)
    protected void onBack() {
        mTopbar.performBackClick();
    }

    @Click(R.id.button_read)
    protected void onReadButtonClicked(View v) {
        if (argBulletinInfo != null) {
            // Progress is shown before the background call starts. readBulletinToServerFinished
            // hides it again.
            showProgress(true, R.string.bulletin_tobe_read, v);
            readBulletinToServerProgress();
        }
    }

    /**
     * This runs only after onReadButtonClicked has checked that argBulletinInfo is non-null.
     */
    @Background
    protected void readBulletinToServerProgress() {
        // A failed request is only logged and the flow goes on.
        try {
            mWebClientHelper.create("announcement/read-announcement")
                    .put("announcement_id", argBulletinInfo.getId()).doPost();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "readBulletinToServerProgress Exception", e);
        }
        // This is reached whether or not the post succeeded, so the bulletin is marked read
        // locally even if the server call failed.
        readBulletinToServerFinished();
    }

    @UiThread
    protected void readBulletinToServerFinished() {
        mSQLiteHelper.readBulletin(argBulletinInfo);
        showProgress(false, null);
        // Under any other host activity the fragment stays on screen after marking the bulletin
        // read.
        if (getActivity() instanceof BulletinActivity) {
            getActivity().onBackPressed();
        }
    }

}
