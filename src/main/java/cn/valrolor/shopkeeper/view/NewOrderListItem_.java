/*
 * Concrete row class that builds the view behind NewOrderListItem and connects it to the parent's
 * handlers. The constructors call init_, which supplies the settings, the application and the
 * order index. onFinishInflate inflates the layout once and triggers onViewChanged, which looks up
 * the views, attaches the click, touch, focus and text listeners, and then runs afterViews.
 * setView and setStandardName are overridden to be posted to the main thread. The build factories
 * inflate at once, so the views exist before bind is called.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valrolor.shopkeeper.MainApplication_;
import cn.valrolor.shopkeeper.R;
import cn.valrolor.shopkeeper.cache.NewOrderIndex_;
import cn.valrolor.shopkeeper.pref.SettingPref_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewOrderListItem_ extends NewOrderListItem implements HasViews, OnViewChangedListener {

	/**
	 * Stops a second inflation when onFinishInflate runs both from build and from the framework.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Posts onto the main looper, so the posted UI work runs on the main thread whichever thread
	 * calls it.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	public NewOrderListItem_(Context context) {
		super(context);
		init_();
	}

	public NewOrderListItem_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	public static NewOrderListItem build(Context context) {
		NewOrderListItem_ instance = new NewOrderListItem_(context);
		// An instance created in code is not inflated by the framework, so inflation is forced
		// here.
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			// Inflates into this row. The notifier call then runs onViewChanged, which fills the
			// view fields.
			inflate(getContext(), R.layout.list_item_new_order, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void init_() {
		// Makes this row's notifier current while it registers itself, then restores the previous
		// one, so this listener is tied only to this row's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		mSettingPref = new SettingPref_(getContext());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mApp = MainApplication_.getInstance();
		mOrderIndex = NewOrderIndex_.getInstance_(getContext());
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static NewOrderListItem build(Context context, AttributeSet attrs) {
		NewOrderListItem_ instance = new NewOrderListItem_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Fills the fields from the inflated layout. They stay null until this runs.
		mStandardName = (TextView) hasViews.internalFindViewById(R.id.standard_name);
		mUnitView = (TextView) hasViews.internalFindViewById(R.id.textview_unit);
		checkBox = (CheckBox) hasViews.internalFindViewById(R.id.checkbox);
		mNameView = (TextView) hasViews.internalFindViewById(R.id.textview_name);
		mNumView = (EditText) hasViews.internalFindViewById(R.id.edittext_num);
		mMemoView = (ImageView) hasViews.internalFindViewById(R.id.memo);
		mMaterialImg = (MaterialImageView) hasViews.internalFindViewById(R.id.material_img);
		{
			View view = hasViews.internalFindViewById(R.id.less);
			if (view != null) {
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						NewOrderListItem_.this.less();
					}
				});
			}
		}
		if (checkBox != null) {
			checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					NewOrderListItem_.this.checkBox();
				}
			});
		}
		if (mMemoView != null) {
			mMemoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					NewOrderListItem_.this.editMemo();
				}
			});
		}
		if (mNameView != null) {
			mNameView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					NewOrderListItem_.this.materialLayout();
				}
			});
		}
		if (mMaterialImg != null) {
			mMaterialImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					NewOrderListItem_.this.materialLayout();
				}
			});
		}
		if (mStandardName != null) {
			mStandardName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					NewOrderListItem_.this.materialLayout();
				}
			});
		}
		{
			View view = hasViews.internalFindViewById(R.id.add);
			if (view != null) {
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						NewOrderListItem_.this.add();
					}
				});
			}
		}
		// Touch and focus on the quantity field go to onNumTouch and focusChangeOnNumView.
		if (mNumView != null) {
			mNumView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return NewOrderListItem_.this.onNumTouch(motionEvent, view);
				}
			});
			mNumView.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					NewOrderListItem_.this.focusChangeOnNumView(view, hasFocus);
				}
			});
		}
		{
			// Of the three text-watcher methods, only afterTextChanged passes the change on, to
			// afterNumChanged.
			final TextView numView = (TextView) hasViews.internalFindViewById(R.id.edittext_num);
			if (numView != null) {
				numView.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable editable) {
						NewOrderListItem_.this.afterNumChanged(numView, editable);
					}
				});
			}
		}
		// Runs last, after every field is assigned, because afterViews uses mNumView.
		afterViews();
	}

	@Override
	public void setStandardName(final String standardName) {
		// Always posted, so even on the main thread the text changes after this method returns.
		handler_.post(new Runnable() {

			@Override
			public void run() {
				NewOrderListItem_.super.setStandardName(standardName);
			}
		});
	}

	@Override
	public void setView() {
		// Posted, so the views are filled after bind has returned; the editViewChange reset in
		// bind has already happened by then.
		handler_.post(new Runnable() {

			@Override
			public void run() {
				NewOrderListItem_.super.setView();
			}
		});
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// View lookup used by onViewChanged.
		return findViewById(id);
	}
}
