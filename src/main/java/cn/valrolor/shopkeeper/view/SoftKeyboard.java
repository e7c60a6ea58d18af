/*
 * An on-screen numeric keypad that edits whichever EditText is bound to it. bind shows the pad for
 * a field, or hides it for null. Each key click rebuilds the text in sBuffer, starting from the
 * field's text or from empty on the first key after bind, then applies the key. It writes the text
 * back, moves the cursor to the end and sets the field background by whether the text parses to a
 * non-zero number. The touch listener added after views stops touches on the pad from reaching
 * views beneath it.
 */
package cn.valrolor.shopkeeper.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.valrolor.shopkeeper.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

/**
 * 自定义 软键盘 控件。 当EditText需要依赖于软键盘输入时，可以把本控件放在底部。 软键盘显示跟输入文本框无关，可用于多个输入文本框
 * 
 * 
 */

@EViewGroup(R.layout.softkeybord)
public class SoftKeyboard extends LinearLayout {

	private EditText mEditText;
	/**
	 * Scratch buffer emptied at the start of every click, so it holds nothing from one click to
	 * the next.
	 */
	private StringBuffer sBuffer = new StringBuffer();
	/**
	 * True after bind, so the first key starts from empty text: a field holding "12" becomes "5"
	 * when 5 is pressed first.
	 */
	private boolean needToClear = false;

	public SoftKeyboard(Context context) {
		super(context);
	}

	public SoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * 消费键盘区域的触摸事件，避免传到下层控件
	 */

	@AfterViews
	protected void AfterViews() {
		findViewById(R.id.softkeyboard_view).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes every touch on the pad area.
						return true;
					}
				});
	}

	/**
	 * 绑定输入文本框，用于接收输入文本 1.当传入空参数时，SoftKeyboard close 2.当传入EditText对象时，
	 * SoftKeyboard open ，并将EditText对象接管
	 * 3.绑定后第一次按键先清空原有文字，之后读取EditText中的文字到 sBuffer ，在 sBuffer 中进行添加、删除等操作
	 * 
	 * @param edittext
	 *            输入文本框对象
	 * 
	 */
	public void bind(EditText edittext) {
		mEditText = edittext;
		if (mEditText != null) {
			needToClear = true;
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	@Click({ R.id.softkeybord_1, R.id.softkeybord_2, R.id.softkeybord_3,
			R.id.softkeybord_4, R.id.softkeybord_5, R.id.softkeybord_6,
			R.id.softkeybord_7, R.id.softkeybord_8, R.id.softkeybord_9,
			R.id.softkeybord_zero, R.id.softkeybord_delete, R.id.softkeyboard_clear,
			R.id.softkeybord_dot, R.id.softkeyboard_ok})
	protected void onItemClick(View v) {
		if (mEditText != null) {
			sBuffer.delete(0, sBuffer.length());
			if (!needToClear) {
				// Later keys build on the field's current text, so edits made to the field
				// elsewhere are kept.
				sBuffer.append(mEditText.getText());
			}
			switch (v.getId()) {
			case R.id.softkeyboard_clear:
				sBuffer.delete(0, sBuffer.length());
				break;
			case R.id.softkeyboard_ok:
				// On the first key after bind the buffer is still empty, so OK copies the field
				// text back rather than wiping it: "12", bind, OK leaves "12". The pad then hides
				// itself.
				if (sBuffer.length() == 0 && mEditText.getText().length() > 0) {
					sBuffer.append(mEditText.getText());
				}
				setVisibility(GONE);
				break;
			case R.id.softkeybord_1:
				sBuffer.append("1");
				break;
			case R.id.softkeybord_2:
				sBuffer.append("2");
				break;
			case R.id.softkeybord_3:
				sBuffer.append("3");
				break;
			case R.id.softkeybord_4:
				sBuffer.append("4");
				break;
			case R.id.softkeybord_5:
				sBuffer.append("5");
				break;
			case R.id.softkeybord_dot:
				// Only one dot is allowed: "3.5" plus dot stays "3.5" and a toast is shown.
				if (sBuffer.indexOf(".") == -1) {
					sBuffer.append(".");
				} else {
					Toast.makeText(getContext(),
							R.string.alert_softkeyboard_dot, Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.softkeybord_6:
				sBuffer.append("6");
				break;
			case R.id.softkeybord_7:
				sBuffer.append("7");
				break;
			case R.id.softkeybord_8:
				sBuffer.append("8");
				break;
			case R.id.softkeybord_9:
				sBuffer.append("9");
				break;
			case R.id.softkeybord_zero:
				// Appends the int 0, which gives the character "0".
				sBuffer.append(0);
				break;
			case R.id.softkeybord_delete:
				if (sBuffer.length() > 0) {
					sBuffer.deleteCharAt(sBuffer.length() - 1);
				}
				break;
			}
			// Cleared after any key, OK and clear included, so only the first key after bind
			// discards the old text.
			needToClear = false;
			
            mEditText.setText(sBuffer);
            // Puts the cursor at the end, since setText would otherwise leave it at the start.
            mEditText.setSelection(mEditText.getText().length());
			try {
				// "0.0" parses to zero and gets the plain background, while "3." parses to 3.0 and
				// gets the selected one. Text such as "." fails to parse, and the empty catch
				// leaves the background as it was.
				if (!TextUtils.isEmpty(mEditText.getText().toString())
						&& Double.parseDouble(mEditText.getText().toString()) != 0) {
					mEditText
							.setBackgroundResource(R.drawable.bg_item_edit_circle_select);
				} else {
					mEditText
							.setBackgroundResource(R.drawable.bg_item_edit_circle);
				}
			} catch (Exception e) {
			}
		}
	}

}
