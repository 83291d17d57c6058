package com.velvivan.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's TextView, used in the layouts. */
public class MyCustomTextView extends TextView {

	public MyCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
