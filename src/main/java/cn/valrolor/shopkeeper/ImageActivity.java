/*
 * Full-screen viewer for one image URL passed as the url extra. An empty URL closes the activity
 * at once; otherwise Glide loads the image centre-cropped, and tapping it goes back. Registration
 * with the application happens in afterViews and is undone in onDestroy.
 */
package cn.valrolor.shopkeeper;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_image)
public class ImageActivity extends Activity {
	@App
	protected MainApplication mApp;

	@ViewById(R.id.iv)
	protected ImageView iv;
	@Extra
	protected String url= "";

	@AfterViews
	protected void afterViews() {
		mApp.registerActivity(this);
		if("".equalsIgnoreCase(url)){
			finish();
		}else{
			Glide.with(this)
			.load(url)
			.centerCrop()
			.into(iv);
		}
	}
	@Click(R.id.iv)
	protected void iv(){
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}
}
