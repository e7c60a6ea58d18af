/*
 * Connects MainFragment to its layout and helpers. onCreate injects the database and web client
 * beans and two preferences, and onCreateView supplies fragment_main. The view-created
 * notification binds the shop name and title image and attaches six menu click targets, each
 * calling one navigation method of the parent. loadShopInfo runs on a background executor and
 * setupTopbar is posted to the main thread, so both return before their parent bodies run. Binding
 * here ends after the listeners, with no after-views callback invoked from this class.
 */
package cn.valrolor.shopkeeper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.database.SQLiteHelper_;
import cn.valrolor.shopkeeper.pref.InterfacePref_;
import cn.valrolor.shopkeeper.pref.SettingPref_;
import cn.valrolor.shopkeeper.util.WebClientHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass of MainFragment: injects the beans and preferences, inflates fragment_main,
 * binds the shop name, the title image and the menu clicks, and runs loadShopInfo in the
 * background and setupTopbar on the UI thread. MainActivity creates it with new.
 */
public final class MainFragment_
    extends MainFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener, and restores
        // the earlier notifier after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs first so the database helper, web client and preferences are set before the
        // parent's onCreate uses the fragment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Gives null when no view exists yet or it was destroyed; the menu lookups below are
        // guarded against that.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_main only if the parent's onCreateView returned null, leaving
        // attachment to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so no lookup reaches a view hierarchy that has been torn down.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mSQLiteHelper = SQLiteHelper_.getInstance_(getActivity());
        mWebClientHelper = WebClientHelper_.getInstance_(getActivity());
        mSettingPref = new SettingPref_(getActivity());
        mInterfacePref = new InterfacePref_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Drives onViewChanged below, which is where the fields and menu listeners are set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mShopNameView = hasViews.internalFindViewById(R.id.shop_name);
        mTitleImage = hasViews.internalFindViewById(R.id.title_image);
        View view_menu_order = hasViews.internalFindViewById(R.id.menu_order);
        View view_menu_bulletin = hasViews.internalFindViewById(R.id.menu_bulletin);
        View view_menu_setting = hasViews.internalFindViewById(R.id.menu_setting);
        View view_menu_questions = hasViews.internalFindViewById(R.id.menu_questions);
        View view_menu_stock = hasViews.internalFindViewById(R.id.menu_stock);
        View view_menu_discover = hasViews.internalFindViewById(R.id.menu_discover);
        // Each menu entry gets a listener only if its view was found, so a layout without one of
        // these ids still binds the rest.
        if (view_menu_order != null) {
            view_menu_order.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainFragment_.this.toOrderMenu();
                }

            });
        }
        if (view_menu_bulletin != null) {
            view_menu_bulletin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainFragment_.this.toBulletin();
                }

            });
        }
        if (view_menu_setting != null) {
            view_menu_setting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainFragment_.this.toSetting();
                }

            });
        }
        if (view_menu_questions != null) {
            view_menu_questions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainFragment_.this.toQuestions();
                }

            });
        }
        if (view_menu_stock != null) {
            view_menu_stock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainFragment_.this.toStock();
                }

            });
        }
        if (view_menu_discover != null) {
            view_menu_discover.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainFragment_.this.toDiscover();
                }

            });
        }
    }

    @Override
    protected void setupTopbar() {
        // Posted to the main looper even when already on the main thread, so the parent's
        // setupTopbar runs after the current message is handled.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MainFragment_.super.setupTopbar();
            }

        }, 0L);
    }

    @Override
    protected void loadShopInfo() {
        // Queued on the background executor; the caller is not blocked while the parent's
        // loadShopInfo runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    MainFragment_.super.loadShopInfo();
                } catch (final Throwable e) {
                    // Failures go to the default uncaught-exception handler rather than being lost
                    // in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
