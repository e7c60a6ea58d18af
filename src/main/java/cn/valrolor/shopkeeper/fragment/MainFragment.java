/*
 * Home screen. On every resume it fetches shop info on a background thread and stores the shop
 * name, address, balance and user name and phone in InterfacePref. On the UI thread it then shows
 * the title logo from external storage and the stored shop name. Menu clicks open the other
 * activities, except stock, which shows a toast. The decoded logo bitmap is kept in a field so
 * onDestroy can recycle it.
 */
package cn.valrolor.shopkeeper.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.valrolor.shopkeeper.BulletinActivity_;
import cn.valrolor.shopkeeper.DiscoverActivity_;
import cn.valrolor.shopkeeper.OrderMenuActivity_;
import cn.valrolor.shopkeeper.QuestionsAndNotificationsActivity_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.SettingActivity_;
import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.modules.CommonResult;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.FileDirUtils;
import cn.valrolor.shopkeeper.util.WebClientHelper;

import com.pridevel.component.BaseFragment;

import java.io.File;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseFragment {

	@ViewById(R.id.shop_name)
	TextView mShopNameView;

	@Bean
	SQLiteHelper mSQLiteHelper;

	@Bean
	WebClientHelper mWebClientHelper;

	@Pref
	SettingPref_ mSettingPref;
	@Pref
	InterfacePref_ mInterfacePref;

	@ViewById(R.id.title_image)
	protected ImageView mTitleImage;

	@Override
	public void onDestroy() {
		if (mImageBitmap != null) {
			// The image view is cleared before recycling, so it never draws a recycled bitmap.
			mTitleImage.setImageBitmap(null);
			mImageBitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public String getSupportString(int resid, Object... params) {
		return super.getSupportString(resid, params);
	}

	@Override
	public void onResume() {
		// loadShopInfo is @Background, so it returns at once and the request runs off the UI
		// thread.
		loadShopInfo();
		super.onResume();
	}

	@Background
	protected void loadShopInfo() {
		try {
			CommonResult result = mWebClientHelper.create("shop/get-shop-info").doPost();
			// TextUtils.equals tolerates a null status.
			if (TextUtils.equals(result.getStatus(), "OK")) {
				// A missing "user" object makes getJSONObject throw, so nothing is saved. Missing
				// shop keys are saved as empty strings through optString.
				JSONObject userJsonObject = result.getData().getJSONObject("user");
				mInterfacePref.edit().shopName().put(result.getData().optString("shop_name"))
						.shopAddress().put(result.getData().optString("address")).balance()
						.put(result.getData().optString("balance"))
						.userName().put(userJsonObject.optString("name"))
						.userTel().put(userJsonObject.optString("tel"))
						.apply();
			} else if (WebClientHelper.isShopUnavailable(result)) {
				// For an unavailable shop the only action is hiding progress.
				showProgress(false, null);
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "loadShopInfo Exception", e);
		}
		// This runs after success, failure or exception alike, so the shop name shown falls back
		// to the last stored value.
		setupTopbar();
	}

	private Bitmap mImageBitmap;

	@UiThread
	protected void setupTopbar() {
		if (!TextUtils.isEmpty(mSettingPref.titleLogo().get())) {
			// The path joins the external storage directory, the app base directory and the stored
			// logo name. If the file is missing, the image is left unchanged.
			File file = new File(Environment.getExternalStorageDirectory()
					+ FileDirUtils.getBaseDir(getContext()) + mSettingPref.titleLogo().get());
			if (file.exists()) {
				String imgPath = file.getAbsolutePath();
				mImageBitmap = BitmapFactory.decodeFile(imgPath);
				mTitleImage.setImageBitmap(mImageBitmap);
			}
		}
		mShopNameView.setText(mInterfacePref.shopName().get());
	}

	@Click(R.id.menu_order)
	protected void toOrderMenu() {
		OrderMenuActivity_.intent(this).start();
	}

	@Click(R.id.menu_bulletin)
	protected void toBulletin() {
		BulletinActivity_.intent(this).start();
	}

	@Click(R.id.menu_setting)
	protected void toSetting() {
		SettingActivity_.intent(getActivity()).start();
	}

	@Click(R.id.menu_questions)
	protected void toQuestions() {
		QuestionsAndNotificationsActivity_.intent(getActivity()).start();
	}

	@Click(R.id.menu_stock)
	protected void toStock() {
		// The stock menu opens nothing and only shows a toast.
		Toast.makeText(getActivity(), R.string.main_menu_to_be_complete, Toast.LENGTH_SHORT)
				.show();
	}

	@Click(R.id.menu_discover)
	protected void toDiscover() {
		DiscoverActivity_.intent(getActivity()).start();
	}

}
