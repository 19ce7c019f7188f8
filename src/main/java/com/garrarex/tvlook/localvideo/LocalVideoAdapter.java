package com.garrarex.tvlook.localvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.MenuContentAdapter;

import io.vov.vitamio.demo.VideoViewDemo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 本地视频：列出NativeCameraVideo录制在 <path>/tvlook/ 下的.mp4，封面为同名.jpg
 */
public class LocalVideoAdapter implements MenuContentAdapter {

	@Override
	public void getMenuList(MenuContentActivity activity) {
		List<String> itemList = new ArrayList<String>();
		itemList.add("local|本地视频");
		activity.RefreshMenu(itemList);
	}

	@Override
	public void getContentWithMenu(String menuTag, MenuContentActivity activity) {
		List<String> contentList = new ArrayList<String>();
		String dir = getBasePath(activity) + "/tvlook/";
		String[] files = new File(dir).list();
		if (files != null) {
			Arrays.sort(files);
			for (String f : files) {
				if (!f.endsWith(".mp4"))
					continue;
				String title = f.substring(0, f.length() - 4);
				contentList.add(title + "|" + dir + title + ".jpg" + "|" + dir + f);
			}
		}
		activity.RefreshContent(contentList);
	}

	@Override
	public void ClickContent(String tag, MenuContentActivity activity) {
		VideoViewDemo.playVideo(activity, activity, tag);
	}

	@Override
	public String getFunBtnTxt() {
		return "录制本地视频";
	}

	@Override
	public void ClickFunBtn(String tag, MenuContentActivity activity) {
		Intent intent = new Intent(activity, NativeCameraVideo.class);
		intent.putExtra("path", getBasePath(activity));
		activity.startActivity(intent);
	}

	// sd卡优先，没有sd卡时用设备缓存目录
	private String getBasePath(Context ctx) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		return ctx.getCacheDir().getAbsolutePath();
	}
}
