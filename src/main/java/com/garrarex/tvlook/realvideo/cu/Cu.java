/*
 * Stores a user name and password set by init and, on each Play call, opens CuPlayActivity for the
 * given camera index code, passing the credentials and the code as intent extras.
 */
package com.garrarex.tvlook.realvideo.cu;

import android.content.Context;
import android.content.Intent;

public class Cu {
	
	private Context context = null;
	
	private String userName = "";
	private String userPwd = "";
	
	public Cu(Context context) {
		this.context = context;
	}
	
	public void init(String userName, String userPwd) {
		this.userName = userName;
		this.userPwd = userPwd;
	}
	
	public void Play(String indexcode) {
		Intent intent = new Intent(this.context, CuPlayActivity.class);
		intent.putExtra("username", this.userName);
		intent.putExtra("password", this.userPwd);
		intent.putExtra("indexcode", indexcode);
		context.startActivity(intent);
	}
}
