package com.garrarex.tvlook.warehouse;

/**
 * @see 视频评论实体bean
 */
public class CommentData {

	private int id;
	/** 评论所属的视频 */
	private int parent;
	private String author;
	private String content;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
