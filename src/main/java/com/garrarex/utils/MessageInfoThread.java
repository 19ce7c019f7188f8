/*
 * A background thread sends MSG_SHOW to the given handler every two seconds until it is told to
 * exit or is interrupted. The handler side then calls showMsg on the UI thread, which shows the
 * latest message in one reused Toast. setMessage and setbShouldExit are written from other threads
 * while run and showMsg read them, which is why those fields are volatile.
 */
package com.garrarex.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * @see 显示上传进度信息的线程：运行时每隔一段时间向 handler 发送 MSG_SHOW，
 *      handler 收到后调用 showMsg 显示当前信息。
 */
public class MessageInfoThread extends Thread {

	public static final int MSG_SHOW = 10000;
	private static final long INTERVAL = 2000;

	/**
	 * Static, so one call to setbShouldClear affects every instance at once.
	 */
	private static volatile boolean bShouldClear = false;

	private Handler handler;
	private volatile String message = "";
	private volatile boolean bShouldExit = false;
	private Toast toast;

	public MessageInfoThread(Handler handler) {
		this.handler = handler;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setbShouldExit(boolean bShouldExit) {
		this.bShouldExit = bShouldExit;
	}

	/**
	 * 为 true 时不再显示信息，并收起正在显示的信息
	 */
	public static void setbShouldClear(boolean bClear) {
		bShouldClear = bClear;
	}

	@Override
	public void run() {
		// The flag is checked once per tick, so after setbShouldExit(true) the loop may still send
		// one more message before it ends.
		while (!bShouldExit) {
			handler.sendEmptyMessage(MSG_SHOW);
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * 显示当前信息，在 UI 线程调用
	 */
	public void showMsg(Context context) {
		if (bShouldClear) {
			if (toast != null)
				toast.cancel();
			return;
		}
		// The Toast is reused so that repeated ticks update its text instead of stacking new
		// toasts.
		if (toast == null)
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		else
			toast.setText(message);
		toast.show();
	}
}
