package com.garrarex.utils;

import android.content.Context;

/**
 * @see 图片载入，同 ImageVIewLoader
 */
public class xUtilsImageLoader extends ImageVIewLoader {

	public xUtilsImageLoader(Context context) {
		super(context);
	}
}
