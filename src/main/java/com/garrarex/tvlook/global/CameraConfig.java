package com.garrarex.tvlook.global;

/**
 * @see 本机摄像头配置，用 DbUtils 保存
 */
public class CameraConfig {

	/** 摄像头编号，从 1 开始 */
	private int id;
	private String indexcode;
	/** "true"/"false"，是否主摄像头 */
	private String ismain;
	/** "true"/"false"，是否公开分享 */
	private String ispublic;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIndexcode() {
		return indexcode;
	}

	public void setIndexcode(String indexcode) {
		this.indexcode = indexcode;
	}

	public String getIsmain() {
		return ismain;
	}

	public void setIsmain(String ismain) {
		this.ismain = ismain;
	}

	public String getIspublic() {
		return ispublic;
	}

	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
