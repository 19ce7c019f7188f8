package com.garrarex.tvlook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garrarex.tvlook.R;
import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.user.UserLoginEventProcInterface;
import com.garrarex.utils.Utils;

public class LoginActivity extends Activity implements
		UserLoginEventProcInterface {
	// 手机号
	@ViewInject(R.id.phone)
	EditText phone;
	@ViewInject(R.id.password)
	EditText password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		ViewUtils.inject(this);

		phone.setText(MyPreference.getInstance(this).getLoginName());
		password.setText(MyPreference.getInstance(this).getPassword());
	}

	/**
	 * 发起登录，结果通过回调返回
	 * 
	 * @see UserLoginEventProcInterface
	 */
	@OnClick(R.id.enter)
	public void Login(View v) {
		GlobalInfo.getUserInfo().Login(phone.getText().toString(),
				password.getText().toString(), this);
	}

	@OnClick(R.id.register)
	public void Register(View v) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	@OnClick(R.id.findpassword)
	public void FindPassword(View v) {
		GlobalInfo.getUserInfo().FindPassword(phone.getText().toString());
		Utils.showMsg(this, "密码将发送到您的手机,请注意查收");
	}

	public void OnReceiveLoginOK() {
		MyPreference pref = MyPreference.getInstance(this);
		pref.setUserName(GlobalInfo.getUserInfo().GetUserName());
		pref.setLoginName(GlobalInfo.getUserInfo().GetUserName());
		pref.setPassword(GlobalInfo.getUserInfo().GetPassword());
		// 用登录的用户重新上线
		startService(new Intent(this, StartService.class));
		Utils.showMsg(this, "登录成功");
		finish();
	}

	public void OnReceiveLoginError(int errcode, String msg) {
		Utils.showMsg(this, "登录失败，提示信息为:" + msg);
	}
}
