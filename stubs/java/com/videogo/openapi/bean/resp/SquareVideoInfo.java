// Stand-in for the EzvizAPI SDK (com.videogo), which no registry serves: one video of a video square channel.
package com.videogo.openapi.bean.resp;

public class SquareVideoInfo {
	private String title;
	private String coverUrl;
	private String playUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
}
