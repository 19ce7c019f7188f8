/*
 * Base64-encodes bytes with NO_WRAP, so the output has no line breaks.
 */
package com.garrarex.utils;

import android.util.Base64;

/**
 * @see Base64 编码
 */
public class MyBase64 {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
