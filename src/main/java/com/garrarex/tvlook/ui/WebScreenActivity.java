/*
 * Opens the URL from the intent extra "url" in a Cordova DroidGap web view and exposes a
 * DeviceCapability object to the page's JavaScript under the name "DevCapability".
 */
package com.garrarex.tvlook.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.garrarex.utils.DeviceCapability;

import org.apache.cordova.DroidGap;

public class WebScreenActivity extends DroidGap {

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DeviceCapability devCap = new DeviceCapability(this);

		String url = getIntent().getStringExtra("url");
		super.loadUrl(url);

		appView.addJavascriptInterface(devCap, "DevCapability");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
