package com.garrarex.tvlook.global;

import android.app.Application;
import android.content.Context;

/**
 * @see 应用启动时保存应用 Context（供无 Context 的调用使用），并恢复已保存的用户
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		String name = MyPreference.getInstance(this).getUserName();
		if (name != null)
			GlobalInfo.getUserInfo().SetUserName(name);
	}

	public static Context getContext() {
		return context;
	}
}
