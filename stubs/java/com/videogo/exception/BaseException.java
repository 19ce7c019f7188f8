// Stand-in for the EzvizAPI SDK (com.videogo), which no registry serves: failure of an EzvizAPI call.
package com.videogo.exception;

public class BaseException extends Exception {

	public BaseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
