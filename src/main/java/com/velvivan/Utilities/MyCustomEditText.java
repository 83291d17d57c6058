package com.velvivan.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The app's EditText, used in the layouts. */
public class MyCustomEditText extends EditText {

	public MyCustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
