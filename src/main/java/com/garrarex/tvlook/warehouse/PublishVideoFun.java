package com.garrarex.tvlook.warehouse;

import com.garrarex.utils.ThreadFunction;

/**
 * @see 发布视频。name 和 description 由调用者编码。
 */
public class PublishVideoFun {

	static void add(String name, String imgurl, String vodurl, int category,
			int commentto, int up, int down, String creator, String description) {

		String url = "http://appserver.example/warehouse/videofun_wp.php?cmd=add&name=" + name
				+ "&picurl=" + imgurl + "&vodurl=" + vodurl + "&category=" + category
				+ "&comment_to=" + commentto + "&up_times=" + up + "&down_times=" + down
				+ "&creator=" + creator + "&description=" + description;

		ThreadFunction thread = new ThreadFunction();
		thread.url = url;
		new Thread(thread).start();
	}
}
