/*
 * Receives UserInfo.Login results: success, or an error code with message.
 */
package com.garrarex.tvlook.user;

public interface UserLoginEventProcInterface {

	public void OnReceiveLoginOK();
	public void OnReceiveLoginError(int errcode , String msg);
}
