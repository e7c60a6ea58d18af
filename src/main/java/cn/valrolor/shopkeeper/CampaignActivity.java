/*
 * Lists campaigns with an icon, a name and a description, choosing the source list by the type
 * extra. Type 0 shows EditOrderFragment's static camlist as it is, type 1 shows the camlist
 * entries whose id also appears in the CampaignList extra, and type 2 shows the CampaignList extra
 * itself.
 */
package cn.valrolor.shopkeeper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.database.bean.CampaignInfo;
import cn.valrolor.shopkeeper.fragment.EditOrderFragment;

import com.pridevel.component.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_campaign)
public class CampaignActivity extends BaseActivity {

	@App
	MainApplication mApp;

	@Extra
	int type;

	@Extra
	ArrayList<CampaignInfo> CampaignList;

	@ViewById(R.id.lv)
	ListView lv;

	private ArrayList<CampaignInfo> selectedList = new ArrayList<CampaignInfo>();

	@AfterViews
	protected void afterViews() {
		mApp.registerActivity(this);
		switch (type) {
		case 0:
			adapter = new CampaignAdapter(EditOrderFragment.camlist);
			break;
		case 1:
			adapter = new CampaignAdapter(getSelectedList());
			break;
		case 2:
			adapter = new CampaignAdapter(CampaignList);
			break;
		default:
			break;
		}
		lv.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		mApp.unregisterActivity(this);
		super.onDestroy();
	}

	/**
	 * Walks CampaignList in order and, for each entry, appends every camlist entry with the same
	 * id, so the result follows CampaignList order but holds camlist objects, e.g. CampaignList
	 * ids 7, 3 and camlist ids 3, 5, 7 give the camlist entries for 7 then 3.
	 */
	private ArrayList<CampaignInfo> getSelectedList() {
		for (int i = 0; i < CampaignList.size(); i++) {
			for (int j = 0; j < EditOrderFragment.camlist.size(); j++) {
				if (CampaignList.get(i).getId() == EditOrderFragment.camlist.get(j).getId()) {
					selectedList.add(EditOrderFragment.camlist.get(j));
				}
			}
		}
		return selectedList;
	}

	private CampaignAdapter adapter;

	/**
	 * Adapter over whichever list afterViews picked; it stores that reference and renders rows
	 * straight from it.
	 */
	private class CampaignAdapter extends BaseAdapter {
		private ArrayList<CampaignInfo> mList;

		public CampaignAdapter(ArrayList<CampaignInfo> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CampaignActivity.this).inflate(R.layout.list_item_campaign, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_campaign);
				viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The icon comes from the campaign's type code through choiceImg, while the text shows
			// the name and the description placed into the campaign_blank format string.
			viewHolder.imageView.setBackgroundResource(choiceImg(mList.get(position).getType()));
			viewHolder.tv_type.setText(mList.get(position).getName());
			viewHolder.tv_content.setText(getString(R.string.campaign_blank, mList.get(position).getDescription()));
			return convertView;
		}

		class ViewHolder {
			private ImageView imageView;
			private TextView tv_type;
			private TextView tv_content;
		}
	}

	/**
	 * Maps type codes to drawables: 101 and 104 share one, 103 and 106 share another, 102 and 105
	 * each have their own, and any other code gets the default drawable. A null type throws,
	 * because a switch on a String calls hashCode.
	 */
	private int choiceImg(String type) {
		int bg_redId;
		switch (type) {
		case "101":
		case "104":
			bg_redId = R.drawable.zeng;
			break;
		case "102":
			bg_redId = R.drawable.jiang;
			break;
		case "103":
		case "106":
			bg_redId = R.drawable.zhe;
			break;
		case "105":
			bg_redId = R.drawable.jian;
			break;
		default:
			bg_redId = R.drawable.cuxiao;
			break;
		}
		return bg_redId;
	}

}
