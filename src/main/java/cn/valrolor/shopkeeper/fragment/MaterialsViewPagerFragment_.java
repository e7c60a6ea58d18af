/*
 * Connects MaterialsViewPagerFragment to the application, the order index and two list adapters,
 * and binds the category list and the material list. The notifier swap in onCreate registers this
 * fragment so that onViewCreated can bind the lists, attach the category click and then call
 * afterViews. Instances come from builder(), whose build gives the fragment the builder's argument
 * bundle; no argument is read back here.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.adapter.MaterialCategoryAdapter_;
import cn.valrolor.shopkeeper.adapter.NewOrderAdapter_;
import cn.valrolor.shopkeeper.cache.NewOrderIndex_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MaterialsViewPagerFragment: injects the application and beans, inflates
 * fragment_materials_search, binds the two lists and the category click. The soft keyboard is
 * handed over by the caller through setSoftKeyBoard.
 */
public final class MaterialsViewPagerFragment_
    extends MaterialsViewPagerFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current, so that its listener registration lands
        // on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The search layout is used when the superclass returns no view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_materials_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = MainApplication_.getInstance();
        // The order index and both adapters come from getInstance_ with the host activity.
        mOrderIndex = NewOrderIndex_.getInstance_(getActivity());
        mNewOrderAdapter = NewOrderAdapter_.getInstance_(getActivity());
        mMaterialCategoryAdapter = MaterialCategoryAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call returns a new builder, so argument bundles are never shared between fragments.
     */
    public static MaterialsViewPagerFragment_.FragmentBuilder_ builder() {
        return new MaterialsViewPagerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMaterialCategoryListView = hasViews.internalFindViewById(R.id.material_category_list);
        mMaterialListView = hasViews.internalFindViewById(R.id.material_list);
        if (mMaterialCategoryListView != null) {
            mMaterialCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the position is passed on; the row view and the id that the adapter
                    // reports are ignored.
                    MaterialsViewPagerFragment_.this.categoryItemClick(position);
                }

            });
        }
        // Runs after both lists are bound and the category click is set, so afterViews can attach
        // the adapters.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MaterialsViewPagerFragment_.FragmentBuilder_, MaterialsViewPagerFragment>
    {

        @Override
        public MaterialsViewPagerFragment build() {
            // The subclass is what gets created, so injection and view binding happen for this
            // fragment even though the return type is the base class.
            MaterialsViewPagerFragment_ fragment_ = new MaterialsViewPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
