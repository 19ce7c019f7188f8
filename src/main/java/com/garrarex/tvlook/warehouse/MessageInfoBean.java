package com.garrarex.tvlook.warehouse;

/**
 * @see 消息实体bean
 */
public class MessageInfoBean {

	private int id;
	/** 关联的视频，0 表示没有 */
	private int videoId;
	private String msg;
	private String addtime;
	private String sender;
	/** 0 未读，1 已读 */
	private int bRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getbRead() {
		return bRead;
	}

	public void setbRead(int bRead) {
		this.bRead = bRead;
	}
}
