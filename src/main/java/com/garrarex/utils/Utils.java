/*
 * Small UI helpers: a short Toast with one call, and masking of the middle of a number string.
 */
package com.garrarex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @see 工具类
 */
public class Utils {

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 隐藏手机号中间的数字，如 13812345678 显示为 138****5678
	 */
	public static String hidePhone(String phone) {
		// null and strings under eight characters come back unchanged. Otherwise the first three
		// and last four characters are kept and each one in between becomes an asterisk, so
		// abcdefgh becomes abc*efgh.
		if (phone == null || phone.length() < 8)
			return phone;
		StringBuilder sb = new StringBuilder(phone.substring(0, 3));
		for (int i = 3; i < phone.length() - 4; i++)
			sb.append('*');
		sb.append(phone.substring(phone.length() - 4));
		return sb.toString();
	}
}
