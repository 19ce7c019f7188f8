/*
 * Callbacks a call screen registers with the phone unit for call data, registration, replies and
 * hang-ups.
 */
package com.garrarex.tvlook.phoneunit;

import com.garrarex.communication.KryonetProtocol;

public interface IPhoneCallEvent {
	public void OnReceiveData(KryonetProtocol.PhoneCallData data);
	public void OnReceiveCallRegisterOK();
	public void OnReceivePhoneCallStop();
	public void OnReceivePhoneCallRsp(final int status,final String msg);
}
