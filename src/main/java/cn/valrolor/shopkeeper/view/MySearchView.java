/*
 * Search bar with a back icon, a text field and a clear icon. The clear icon appears only while
 * there is text, and every text change is passed on as a string to a single OnQueryTextListener.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valrolor.shopkeeper.R;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 搜索界面的自定义控件
 */

@EViewGroup(R.layout.search_view)
public class MySearchView extends LinearLayout {
    /**
     * Called without a null check, so it must be set before the text can change.
     */
    private OnQueryTextListener mOnQueryChangeListener;

    @ViewById(R.id.search_back)
    ImageView mSearchBackImage;

    @ViewById(R.id.search_et_input)
    EditText etInput;

    @ViewById(R.id.search_iv_delete)
    ImageView ivDelete;

    public MySearchView(Context context) {
        super(context);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This view ignores the returned boolean.
     */
    public interface OnQueryTextListener {
        boolean onQueryTextChange(String newText);
    }

    /**
     * 设置搜索栏内容监听器
     */
    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.mOnQueryChangeListener = listener;
    }

    @AfterTextChange(R.id.search_et_input)
    protected void textChange(TextView tv) {
        // Empty covers both null and zero-length text.
        if (!TextUtils.isEmpty(tv.getText())) {
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        mOnQueryChangeListener.onQueryTextChange(tv.getText().toString());
    }

    public ImageView getSearchBackImage() {
        return mSearchBackImage;
    }

    @Click(R.id.search_iv_delete)
    protected void delete() {
        // Setting the text to empty also fires textChange through the text watcher, so the
        // listener receives the empty string there and again on the next line.
        etInput.setText("");
        mOnQueryChangeListener.onQueryTextChange(etInput.getText().toString());
        ivDelete.setVisibility(View.GONE);
    }

    /**
     * 对外部调用 EditText.requestFocus 暴露的接口
     */
    public boolean requestFocusOnEditText() {
        // Returns whatever requestFocus reports, which is false when the field could not take
        // focus.
        return etInput.requestFocus();
    }
}
