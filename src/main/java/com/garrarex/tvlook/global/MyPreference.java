package com.garrarex.tvlook.global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @see 保存在本机的用户信息和设置
 */
public class MyPreference {

	private static final String NAME = "userinfo";
	private static final String USER_NAME = "userName";
	private static final String LOGIN_NAME = "loginName";
	private static final String PASSWORD = "password";
	private static final String SERVER_ADDRESS = "serverAddress";
	/** 默认服务器地址 */
	private static final String DEFAULT_SERVER_ADDRESS = "203.0.113.10";

	private SharedPreferences sp;

	private MyPreference(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// SharedPreferences 本身由系统缓存，这里每次只包一层
	public static MyPreference getInstance(Context context) {
		return new MyPreference(context);
	}

	/** 未设置时返回 null */
	public String getUserName() {
		return sp.getString(USER_NAME, null);
	}

	public void setUserName(String userName) {
		sp.edit().putString(USER_NAME, userName).commit();
	}

	public String getLoginName() {
		return sp.getString(LOGIN_NAME, "");
	}

	public void setLoginName(String loginName) {
		sp.edit().putString(LOGIN_NAME, loginName).commit();
	}

	public String getPassword() {
		return sp.getString(PASSWORD, "");
	}

	public void setPassword(String password) {
		sp.edit().putString(PASSWORD, password).commit();
	}

	public String getServerAddress() {
		return sp.getString(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
	}

	public void setServerAddress(String address) {
		sp.edit().putString(SERVER_ADDRESS, address).commit();
	}
}
