// Stand-in for the EzvizAPI SDK (com.videogo), which no registry serves: one video square channel.
package com.videogo.openapi.bean.resp;

public class SquareColumnInfo {
	private String channelCode;
	private String channelName;

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
}
