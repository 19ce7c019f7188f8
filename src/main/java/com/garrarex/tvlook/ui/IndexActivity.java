package com.garrarex.tvlook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrarex.tvlook.R;
import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.phoneunit.DialActivity;
import com.garrarex.tvlook.warehouse.MessageCenterActivity;

/**
 * 启动界面：显示当前用户，进入各个功能
 */
public class IndexActivity extends Activity {

	// ImageButton1..6 对应的MenuContentActivity类型
	private static final String[] ACTIVITIES = { "remote", "local", "realvideo",
			"realPublic", "guangchang", "phonecall" };
	private static final int[] BTN_IDS = { R.id.ImageButton1, R.id.ImageButton2,
			R.id.ImageButton3, R.id.ImageButton4, R.id.ImageButton5,
			R.id.ImageButton6 };

	private TextView userinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexlayout);
		userinfo = (TextView) findViewById(R.id.userinfo);

		for (int i = 0; i < BTN_IDS.length; i++) {
			final String activity = ACTIVITIES[i];
			findViewById(BTN_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IndexActivity.this, MenuContentActivity.class);
					intent.putExtra("activity", activity);
					startActivity(intent);
				}
			});
		}
		setOpen(R.id.ImageButton7, DialActivity.class);
		setOpen(R.id.ImageButton8, MessageCenterActivity.class);
		setOpen(R.id.login, LoginActivity.class);

		startService(new Intent(this, StartService.class));
	}

	private void setOpen(int id, final Class<?> cls) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IndexActivity.this, cls));
			}
		});
	}

	// 从保存的设置中恢复用户，并显示
	private void refreshUserInfo() {
		String name = MyPreference.getInstance(getApplication()).getUserName();
		if (name == null || "".equals(name) || "123456".equals(name)) {
			name = "123456";
			MyPreference.getInstance(getApplication()).setUserName(name);
			userinfo.setText("游客,请登录");
		} else {
			userinfo.setText(name + ",欢迎您");
		}
		GlobalInfo.getUserInfo().SetUserName(name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUserInfo();
	}
}
