package com.garrarex.tvlook.user;

public abstract interface UserRegisterEventProcInterface {
	public abstract void OnReceiveRegisterOK();
	public abstract void OnReceiveRegisterError(int errCode,String errmsg);
}
