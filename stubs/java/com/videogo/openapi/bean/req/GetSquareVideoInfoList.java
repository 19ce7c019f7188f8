// Stand-in for the EzvizAPI SDK (com.videogo), which no registry serves: parameters of a video square page request.
package com.videogo.openapi.bean.req;

public class GetSquareVideoInfoList {
	private int channel;
	private int pageStart;
	private int pageSize;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getPageStart() {
		return pageStart;
	}

	public void setPageStart(int pageStart) {
		this.pageStart = pageStart;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
