/*
 * Defines what MenuContentActivity delegates: the top button's label, loading menus and content,
 * and clicks on thumbnails and the top button, each passed the activity.
 */
package com.garrarex.tvlook.ui;

/**
 * 处理不同menu点击之后的动作和视图
 * 
 */

public interface MenuContentAdapter {

	String getFunBtnTxt();

	void ClickContent(String tag, MenuContentActivity menuContentActivity);

	void ClickFunBtn(String tag, MenuContentActivity menuContentActivity);

	void getMenuList(MenuContentActivity menuContentActivity);

	void getContentWithMenu(String menuTag, MenuContentActivity menuContentActivity);

}
