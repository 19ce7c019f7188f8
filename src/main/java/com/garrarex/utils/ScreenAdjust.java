/*
 * Scales view sizes from a 640x360 dp design to the screen size stored by
 * setDisplayWidthAndHeight. The scale is kept in static state shared by all callers, and until
 * that method is called both factors are 1. Width and height scale separately: on a 720x400 dp
 * screen, a 100 px width becomes 112 (112.5 truncated) and a 90 px height becomes 100.
 */
package com.garrarex.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * @see 按屏幕大小缩放界面元素。布局按 640x360 dp 的横屏写成，换算到实际屏幕。
 */
public class ScreenAdjust {

	private static final float BASE_WIDTH_DP = 640f;
	private static final float BASE_HEIGHT_DP = 360f;

	private static float widthDp = BASE_WIDTH_DP;
	private static float heightDp = BASE_HEIGHT_DP;

	public static void setDisplayWidthAndHeight(float wDp, float hDp) {
		widthDp = wDp;
		heightDp = hDp;
	}

	public static float getRealWdp(float dp) {
		return dp * widthDp / BASE_WIDTH_DP;
	}

	public static float getRealHdp(float dp) {
		return dp * heightDp / BASE_HEIGHT_DP;
	}

	public static void reDrawRelativeLayoutWidget(View view) {
		reDraw(view);
	}

	/**
	 * Both entry points do the same thing, whatever layout holds the view.
	 */
	public static void reDrawLinerLayoutWidget(View view) {
		reDraw(view);
	}

	// 只缩放具体的宽高，MATCH_PARENT/WRAP_CONTENT 不变
	private static void reDraw(View view) {
		// Each call scales the current params again, so calling it twice on one view multiplies
		// the factor twice.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params.width > 0)
			params.width = (int) getRealWdp(params.width);
		if (params.height > 0)
			params.height = (int) getRealHdp(params.height);
		// The changed params are set back so that the view is laid out again with the new size.
		view.setLayoutParams(params);
	}
}
