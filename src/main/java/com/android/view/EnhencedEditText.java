package com.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose length limit can be set from code.
 */
public class EnhencedEditText extends EditText
{
	public EnhencedEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Limits the text to maxLength characters, typed or pasted.
	 */
	public void setMaxLength(int maxLength)
	{
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
