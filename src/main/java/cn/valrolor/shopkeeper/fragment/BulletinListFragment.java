/*
 * Lists the bulletins passed in through argBulletins, using one SimplyTwoLineListItem in bulletin
 * mode per row. Tapping a row hands the row position, not the bean, to
 * BulletinActivity.showBulletin, and only when that activity is the host. The adapter reads
 * argBulletins directly, so rows reflect whatever list the field holds when the ListView asks for
 * them.
 */
package cn.valrolor.shopkeeper.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.valrolor.shopkeeper.BulletinActivity;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;
import cn.valrolor.shopkeeper.view.SimplyTwoLineListItem;
import cn.valrolor.shopkeeper.view.SimplyTwoLineListItem_;
import cn.valrolor.shopkeeper.view.Topbar;

import com.pridevel.component.BaseFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bulletin_list)
public class BulletinListFragment extends BaseFragment {

    @ViewById(R.id.topbar)
    Topbar mTopbar;

    @ViewById(R.id.listview)
    ListView mListView;

    /**
     * The field starts as an empty list, so getCount returns 0 unless a list has been assigned.
     */
    @FragmentArg
    ArrayList<BulletinInfo> argBulletins = new ArrayList<BulletinInfo>();

    @AfterViews
    protected void afterViews() {
        mTopbar.setTitle(getString(R.string.bulletin_list));
        mListView.setAdapter(new BulletinListAdapter());
    }

    @ItemClick(R.id.listview)
    void onBulletinListItemClicked(int position) {
        // Clicks do nothing when the host is not a BulletinActivity.
        if (getActivity() instanceof BulletinActivity) {
            ((BulletinActivity) getActivity()).showBulletin(position);
        }
    }

    protected class BulletinListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return argBulletins.size();
        }

        @Override
        public BulletinInfo getItem(int position) {
            return argBulletins.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the bean's _id, not its position.
            return getItem(position).get_id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SimplyTwoLineListItem itemView;
            // A recycled view is reused, and the cast assumes every recycled view was built by
            // this adapter.
            if (convertView == null) {
                itemView = SimplyTwoLineListItem_.build(getActivity());
                convertView = itemView;
            } else {
                itemView = (SimplyTwoLineListItem) convertView;
            }

            BulletinInfo bulletin = getItem(position);
            itemView.bind(SimplyTwoLineListItem.MODE_BULLETIN, bulletin);

            return convertView;
        }
    }

}
