/*
 * Static helpers that each start a ThreadFunction on a new thread with a command URL and no
 * follow-up action.
 */
package com.garrarex.tvlook.warehouse;

import com.garrarex.utils.ThreadFunction;

import java.net.URLEncoder;

/**
 * @see 工具类。
 */
public class MessageFun {

	/**
	 * The msg, receiver and sender values are URL-encoded, while video_id is appended as a plain
	 * number.
	 */
	static void addMessage(int video_id, String msg, String sender,
			String receiver) {

		String url = "http://appserver.example/warehouse/messagefun.php?cmd=add&msg="+URLEncoder.encode(msg)+"&vid="
				+ video_id + "&receiver=" + URLEncoder.encode(receiver) + "&sender=" + URLEncoder.encode(sender);

		ThreadFunction thread = new ThreadFunction();
		thread.url = url;
		new Thread(thread).start();
	}

	/**
	 * MessageCenterActivity's item click calls this to mark one message read on the server by its
	 * id.
	 */
	static void hadRead(int id) {		
		String url = "http://appserver.example/warehouse/messagefun.php?cmd=hadread&id="
				+ id;
		ThreadFunction thread = new ThreadFunction();
		thread.url = url;
		new Thread(thread).start();
	}

}
