/*
 * Shows a list of bulletins that is passed in as an ArrayList argument. builder() puts the list in
 * the arguments bundle, and onCreate reads it back while this fragment's notifier is current.
 * onCreateView supplies the view, and onViewCreated triggers onViewChanged, which finds the top
 * bar and the list, passes item clicks by position to onBulletinListItemClicked and then calls
 * afterViews.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.bean.BulletinInfo;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of BulletinListFragment: injects the bulletin list argument, inflates
 * fragment_bulletin_list, binds the views and the item click. Create it through builder().
 */
public final class BulletinListFragment_
    extends BulletinListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    public static final String ARG_BULLETINS_ARG = "argBulletins";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current, so that its listener registration lands
        // here; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // No view exists before onCreateView or after onDestroyView, so lookups return null and
        // the item listener is not set.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_bulletin_list is inflated only when BulletinListFragment.onCreateView returns
        // no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bulletin_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes later lookups return null rather than search the destroyed
        // view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged once the content view is in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BulletinListFragment_.FragmentBuilder_ builder() {
        return new BulletinListFragment_.FragmentBuilder_();
    }

    /**
     * A missing argument keeps the field's empty default list.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(ARG_BULLETINS_ARG)) {
                argBulletins = args_.getParcelableArrayList(ARG_BULLETINS_ARG);
            }
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTopbar = hasViews.internalFindViewById(R.id.topbar);
        mListView = hasViews.internalFindViewById(R.id.listview);
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the row view and the id are ignored, so the
                    // handler must map the position into its own list.
                    BulletinListFragment_.this.onBulletinListItemClicked(position);
                }

            });
        }
        // afterViews runs after mTopbar and mListView are assigned and the click listener is
        // attached.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BulletinListFragment_.FragmentBuilder_, BulletinListFragment>
    {

        @Override
        public BulletinListFragment build() {
            BulletinListFragment_ fragment_ = new BulletinListFragment_();
            // injectFragmentArguments_ reads these arguments in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BulletinListFragment_.FragmentBuilder_ argBulletins(ArrayList<BulletinInfo> argBulletins) {
            // Each element is written with BulletinInfo.writeToParcel and rebuilt through its
            // CREATOR when the argument is injected.
            args.putParcelableArrayList(ARG_BULLETINS_ARG, argBulletins);
            return this;
        }

    }

}
