package com.android.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * An EditText whose length limit can be set from code.
 */
public class EnhencedEditText extends EditText
{
	public EnhencedEditText(Context context)
	{
		super(context);
	}

	public EnhencedEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EnhencedEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Limits the text to maxLength characters, typed or pasted. Any other input filters are kept;
	 * an earlier length limit is replaced.
	 */
	public void setMaxLength(int maxLength)
	{
		ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
		for (InputFilter filter : getFilters())
		{
			if (!(filter instanceof InputFilter.LengthFilter))
			{
				filters.add(filter);
			}
		}
		filters.add(new InputFilter.LengthFilter(maxLength));
		setFilters(filters.toArray(new InputFilter[filters.size()]));
	}
}
