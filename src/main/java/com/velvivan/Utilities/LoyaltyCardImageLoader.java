package com.velvivan.Utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** The loader of the loyalty card rows' images; the same caches as ImageLoader. */
public class LoyaltyCardImageLoader extends ImageLoader {

	public LoyaltyCardImageLoader(Context context, Drawable placeholder) {
		super(context, placeholder);
	}
}
