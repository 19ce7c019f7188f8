package com.garrarex.tvlook.warehouse;

/**
 * @see 视频实体bean
 */
public class VideoInfo {

	private int id;
	/** 视频名称 */
	private String name;
	/** 缩略图地址 */
	private String isrc;
	private String videoUrl;
	/** 视频信息 */
	private String msg;
	private int clicktimes;
	private int uptimes;
	private int downtimes;
	private String creator;
	/** 评论的视频 id，0 表示不是评论 */
	private int commentto;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getClicktimes() {
		return clicktimes;
	}

	public void setClicktimes(int clicktimes) {
		this.clicktimes = clicktimes;
	}

	public int getUptimes() {
		return uptimes;
	}

	public void setUptimes(int uptimes) {
		this.uptimes = uptimes;
	}

	public int getDowntimes() {
		return downtimes;
	}

	public void setDowntimes(int downtimes) {
		this.downtimes = downtimes;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public int getCommentto() {
		return commentto;
	}

	public void setCommentto(int commentto) {
		this.commentto = commentto;
	}
}
