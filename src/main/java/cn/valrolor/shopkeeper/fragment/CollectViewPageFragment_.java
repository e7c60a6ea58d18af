/*
 * Connects CollectViewPageFragment to its view and helpers. onCreate injects the help preference,
 * the collect adapter and the order index into fields. onCreateView supplies the fragment_collect
 * layout, and onViewCreated fires the notifier that finds collect_material_list and then calls
 * afterViews. View lookups go through contentView_, which is set only between onCreateView and
 * onDestroyView, and the nested builder creates this subclass with an argument bundle.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.adapter.CollectNewOrderAdapter_;
import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.pref.HelpPref_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of CollectViewPageFragment: injects the preference and beans, inflates
 * fragment_collect and binds the list. The soft keyboard is handed over by the caller through
 * initData.
 */
public final class CollectViewPageFragment_
    extends CollectViewPageFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so that init_ registers this listener
        // into it; the previous notifier is put back after super.onCreate so other components
        // being set up keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the preference, adapter and order index are already
        // assigned when the parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup made outside that
        // window yields a null field instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null, with attachToRoot false because the fragment manager adds the view
        // to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_collect, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later lookups no longer search a destroyed hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mHelpPref = new HelpPref_(getActivity());
        collectNewOrderAdapter = CollectNewOrderAdapter_.getInstance_(getActivity());
        mOrderIndex = NewOrderIndex_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls back into onViewChanged below through the listener registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CollectViewPageFragment_.FragmentBuilder_ builder() {
        return new CollectViewPageFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mCollectMaterialListView = hasViews.internalFindViewById(R.id.collect_material_list);
        // Called last so mCollectMaterialListView is already assigned when afterViews runs.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CollectViewPageFragment_.FragmentBuilder_, CollectViewPageFragment>
    {

        @Override
        public CollectViewPageFragment build() {
            CollectViewPageFragment_ fragment_ = new CollectViewPageFragment_();
            // args is the builder's bundle; the fragment reads it later through getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
