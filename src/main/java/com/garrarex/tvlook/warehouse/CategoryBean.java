package com.garrarex.tvlook.warehouse;

/**
 * @see 分类列表实体bean
 */
public class CategoryBean {

	/** 分类id */
	public int id= 0;
	/** 分类名称 */
	public String name ="";
}
