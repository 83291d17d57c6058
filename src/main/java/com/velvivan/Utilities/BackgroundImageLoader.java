package com.velvivan.Utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/** Loads an image URL as a TextView's background (the stamped slots of a loyalty card); the same caches as ImageLoader. */
public class BackgroundImageLoader extends ImageLoader {

	public BackgroundImageLoader(Context context, Drawable placeholder) {
		super(context, placeholder);
	}

	public void DisplayImage(String url, TextView textView) {
		load(url, textView, null);
	}

	@Override
	protected void show(View view, Drawable drawable) {
		view.setBackground(drawable);
	}
}
