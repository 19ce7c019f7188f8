/*
 * Receives UserInfo.Register results: success, or an error code with message.
 */
package com.garrarex.tvlook.user;

public interface UserRegisterEventProcInterface {
	public void OnReceiveRegisterOK();
	public void OnReceiveRegisterError(int errCode,String errmsg);
}
