/*
 * A Runnable that requests url through NetworkTool and ignores the reply, then calls act, when it
 * is set, on the same worker thread.
 */
package com.garrarex.utils;

/**
 * @see 在线程中请求一个地址，完成后（仍在该线程）执行 act
 */
public class ThreadFunction implements Runnable {

	public interface DoAfterRun {
		void Do();
	}

	public String url;
	public DoAfterRun act;

	@Override
	public void run() {
		NetworkTool.getContent(url);
		if (act != null)
			act.Do();
	}
}
