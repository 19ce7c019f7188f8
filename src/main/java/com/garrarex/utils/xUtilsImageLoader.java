/*
 * A subclass of ImageViewLoader that adds nothing and loads and shows images in exactly the same
 * way.
 */
package com.garrarex.utils;

import android.content.Context;

/**
 * @see 图片载入，同 ImageViewLoader
 */
public class xUtilsImageLoader extends ImageViewLoader {

	public xUtilsImageLoader(Context context) {
		super(context);
	}
}
