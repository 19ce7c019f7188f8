/*
 * Runs a registration screen that takes a phone number and a password. Fields are injected through
 * xUtils annotations, prefilled from the stored login name and password, and a background image is
 * loaded. Register checks the number, blocks a second submission while one is pending and hands
 * both values to the shared user info with this activity as the callback. OnReceiveRegisterOK and
 * OnReceiveRegisterError clear the pending flag; success shows a message on the UI thread and
 * closes the screen.
 */
package com.garrarex.tvlook.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.user.UserRegisterEventProcInterface;
import com.garrarex.utils.ImageViewLoader;
import com.garrarex.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements
		UserRegisterEventProcInterface {
	// 手机号
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.password)
	EditText password;
	@ViewInject(R.id.imageView1)
	ImageView imageView;
	
	/**
	 * True from the moment a request is sent until either callback arrives; while it is set,
	 * further Register clicks do nothing.
	 */
	boolean bRegistering = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		// Injection must follow setContentView so the annotated fields resolve to views of this
		// layout.
		ViewUtils.inject(this);
		
		phone.setText(MyPreference.getInstance(this).getLoginName());//避免用户输入手机号太多次
		password.setText(MyPreference.getInstance(this).getPassword());//避免用户输入手机密码太多次
		ImageViewLoader loader = new ImageViewLoader(this);
		loader.display(imageView,"http://media.tvapp.example/image/bg3.jpg?responseContentDisposition=attachment");
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	// 判断手机号码
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public void showMsg(String arg) {
		Toast.makeText(getApplicationContext(), arg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发起注册，结果通过回调返回
	 * 
	 * @param v
	 * @see UserRegisterEventProcInterface
	 */
	@OnClick(R.id.register)
	public void Register(View v) {
		if (!isMobileNO(phone.getText().toString())) {
			Log.v("tvlook", "register usr name is " + phone);
			showMsg("手机号码填写错误,请重新输入...");
			phone.requestFocus();
			return;
		}
		// The number is checked before this guard, so an invalid number still gets its message
		// while a request is pending.
		if (bRegistering) {
			return;
		}

		bRegistering = true;
		GlobalInfo.getUserInfo().Register(phone.getText().toString(),
				password.getText().toString(), this);

	}

	public void OnReceiveRegisterOK() {
		bRegistering = false;
		// 做成功完成界面
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showMsg(RegisterActivity.this, "注册成功,请登录");
				finish();
			}
		});

	}

	public void OnReceiveRegisterError(int errorNo, String errorMsg) {
		bRegistering = false;
		// 做失败显示界面
		Utils.showMsg(RegisterActivity.this, "注册失败，提示信息为:" + errorMsg);

	}
}
