/*
 * Shows stored bulletins either as a list or one at a time by swapping fragments in the container
 * view. The bulletins are read from the database once injection finishes, only unread ones when
 * extraOnlyUnread is set, and extraShowList picks the starting mode. In single mode the back key
 * steps to the next bulletin, and the activity finishes after the last one.
 */
package cn.valrolor.shopkeeper;

import android.util.Log;

import cn.valrolor.shopkeeper.database.SQLiteHelper;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.fragment.BulletinFragment_;
import cn.valrolor.shopkeeper.fragment.BulletinListFragment;
import cn.valrolor.shopkeeper.fragment.BulletinListFragment_;

import com.pridevel.component.BaseFragmentActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;

@EActivity(R.layout.activity_bulletin)
public class BulletinActivity extends BaseFragmentActivity {

	@App
	MainApplication mApp;

	@Bean
	SQLiteHelper mSQLiteHelper;

	@Extra
	boolean extraOnlyUnread = false;

	@Extra
	boolean extraShowList = true;

	@NonConfigurationInstance
	ArrayList<BulletinInfo> mBulletins = new ArrayList<BulletinInfo>();
	@NonConfigurationInstance
	int mCurrentBulletinPosition = 0;

	@AfterInject
	protected void afterInject() {
		Log.e("Bulletin", "afterInject: ");
		mApp.registerActivity(this);
		mBulletins = mSQLiteHelper.getBulletinInfo(extraOnlyUnread);
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	@AfterViews
	protected void afterViews() {
		Log.e("Bulletin", "afterViews: ");
		if (extraShowList) {
			showBulletinList();
		} else {
			showBulletin(0);
		}
	}

	public void showBulletinList() {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, BulletinListFragment_.builder().argBulletins(mBulletins).build()).commit();
	}

	/**
	 * Any out-of-range position, including every position when the list is empty, finishes the
	 * activity instead of replacing the fragment; the current position is recorded only after a
	 * replace.
	 */
	public void showBulletin(int position) {
		if (position >= 0 && position < mBulletins.size()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container, BulletinFragment_.builder().argBulletinInfo(mBulletins.get(position)).build()).commit();
			mCurrentBulletinPosition = position;
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (extraShowList) {
			// In list mode, back leaves normally when the first fragment is the list; otherwise it
			// returns from a single bulletin to the list.
			if (getSupportFragmentManager().getFragments().size() > 0 && getSupportFragmentManager().getFragments().get(0) instanceof BulletinListFragment) {
				super.onBackPressed();
			} else {
				showBulletinList();
			}
		} else {
			showBulletin(mCurrentBulletinPosition + 1);
		}
	}

}
