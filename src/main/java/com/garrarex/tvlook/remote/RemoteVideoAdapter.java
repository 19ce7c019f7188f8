/*
 * Supplies a menu-and-content screen with videos fetched over HTTP. Both loaders clear the maps,
 * fetch the list for the current user, group each entry under the month prefix of its create_time
 * in data, and index it by id in idDataMap. getMenuList then shows the month labels as menu
 * entries, while RefreshAllThenClickMenu shows the videos of one month. bLoading lets only one
 * fetch run at a time, and ClickContent reads the entries a finished fetch stored.
 */
package com.garrarex.tvlook.remote;

import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.MenuContentAdapter;
import com.garrarex.utils.MyBase64;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteVideoAdapter implements MenuContentAdapter{

	/**
	 * Maps each month label to its videos; the TreeMap keeps labels in ascending string order,
	 * which the menu then reverses.
	 */
	Map<String, List<JSONObject>> data = new TreeMap<String, List<JSONObject>>();
	/**
	 * Maps each video id to its JSON entry, for ClickContent.
	 */
	Map<String, JSONObject> idDataMap = new TreeMap<String, JSONObject>();
	
	/**
	 * True while a request is outstanding; calls made in the meantime do nothing, and each handled
	 * outcome clears it.
	 */
	boolean bLoading = false;
	
	@Override
	public void getMenuList(final MenuContentActivity activity) {
		if(!bLoading) {
			bLoading = true;
			
			data.clear();
			idDataMap.clear();
			
			final List<String> menuList = new ArrayList<String>();
			HttpUtils http = new HttpUtils();
			// w carries the Base64 of the user name; a random r value makes each URL differ.
			String url = "http://video-host.example/warehouse/videofun_wp.php?cmd=getbycategory&category=16&w="+new String(MyBase64.encode(GlobalInfo.getUserInfo().GetUserName().getBytes()))+"&r="+new Random().nextInt();
			http.send(HttpRequest.HttpMethod.GET,
				url,
			    new RequestCallBack<String>() {

			        @Override
			        public void onStart() {
			            
			        }

			        @Override
			        public void onLoading(long total, long current, boolean isUploading) {
			            
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {

			        	try {
							final JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONArray array = jsonObject.getJSONArray("data");
							for(int i=0; i<array.length(); i++) {
								JSONObject vod = array.getJSONObject(i);
								if(vod != null) {
									String create_time = vod.getString("create_time");
									// The first seven characters, a year-month such as YYYY-MM,
									// become the label YYYY年MM月.
									String create_time_prefix = create_time.substring(0, 7);
									create_time_prefix =create_time_prefix.replace("-", "年");
									create_time_prefix += "月";
									if(data.containsKey(create_time_prefix)) {
										data.get(create_time_prefix).add(vod);
									}
									else {
										List<JSONObject> lst = new ArrayList<JSONObject>();
										lst.add(vod);
										data.put(create_time_prefix, lst);
									}
									
									// A repeated id keeps the later entry in idDataMap, though
									// both stay in their month lists.
									idDataMap.put(vod.getString("id"), vod);
								}
							}
			        		
							for(String key : data.keySet()) {
								// Inserting each key at index 0 reverses the TreeMap order, so
								// keys A, B, C become menu C, B, A; each entry repeats the key on
								// both sides of '|'.
								menuList.add(0, key + "|" + key);
							}
							
							// The menu refresh and the clearing of bLoading happen on the UI
							// thread.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									bLoading = false;
									activity.RefreshMenu(menuList);
								}
							});
			        		
			        	} catch (JSONException e) {
							e.printStackTrace();
							bLoading = false;
						}
			        }


					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("RemoteVideoAdapter", "load remotevideo data error "+msg);
						bLoading = false;
					}
			    });
		}
	}

	/**
	 * Runs the same fetch as getMenuList, but instead of refreshing the menu it shows the videos
	 * under the month named in menu.
	 */
	public void RefreshAllThenClickMenu(final MenuContentActivity activity, final String menu) {
		if(!bLoading) {
			bLoading = true;
			
			data.clear();
			idDataMap.clear();
			
			final List<String> menuList = new ArrayList<String>();
			HttpUtils http = new HttpUtils();
			String url = "http://video-host.example/warehouse/videofun_wp.php?cmd=getbycategory&category=16&w="+new String(MyBase64.encode(GlobalInfo.getUserInfo().GetUserName().getBytes()))+"&r="+new Random().nextInt();
			http.send(HttpRequest.HttpMethod.GET,
				url,
			    new RequestCallBack<String>() {

			        @Override
			        public void onStart() {
			        	
			        }

			        @Override
			        public void onLoading(long total, long current, boolean isUploading) {
			           
			        }

			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							JSONArray array = jsonObject.getJSONArray("data");
							for(int i=0; i<array.length(); i++) {
								JSONObject vod = array.getJSONObject(i);
								if(vod != null) {
									String create_time = vod.getString("create_time");
									String create_time_prefix = create_time.substring(0, 7);
									create_time_prefix =create_time_prefix.replace("-", "年");
									create_time_prefix += "月";
									if(data.containsKey(create_time_prefix)) {
										data.get(create_time_prefix).add(vod);
									}
									else {
										List<JSONObject> lst = new ArrayList<JSONObject>();
										lst.add(vod);
										data.put(create_time_prefix, lst);
									}
									
									idDataMap.put(vod.getString("id"), vod);
								}
							}
			        		
							for(String key : data.keySet()) {
								menuList.add(0, key + "|" + key);
							}
							
							// Takes the text after the first '|', so the entry K|K yields K;
							// without a '|', indexOf gives -1 and the whole string is used.
							String key = menu.substring(menu.indexOf("|")+1, menu.length());
							
							List<JSONObject> contentList = data.get(key);
							// An unknown month leaves the content area unchanged.
							if(contentList != null) {
								final List<String> contentWithTagList = new ArrayList<String>();
								for(JSONObject vod : contentList) {
									try {
										String id = vod.getString("id");
										String name = vod.getString("name");
										String picurl = vod.getString("picurl");
										// The tag has the form name|picurl|id; an entry missing
										// one of these fields is skipped while the rest are still
										// listed.
										String contentWithTag = name + "|" + picurl + "|" + id;
										contentWithTagList.add(contentWithTag);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										activity.RefreshContent(contentWithTagList);
									}
								});
							}
							
							// Cleared here on the callback thread, possibly before the posted
							// content refresh has run.
							bLoading = false;
			        		
			        	} catch (JSONException e) {
							e.printStackTrace();
							bLoading = false;
						}
			        }


					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e("RemoteVideoAdapter", "load remotevideo data error "+msg);
						bLoading = false;
					}
			    });
		}
	}

	@Override
	public void getContentWithMenu(final String menu, final MenuContentActivity activity) {
		// Each menu selection re-fetches the whole list before showing that month.
		RefreshAllThenClickMenu(activity, menu);
	}

	@Override
	public void ClickContent(final String tag, final MenuContentActivity activity) {
		// The tag is used as an id key; an unknown tag, or a click before any fetch has finished,
		// does nothing.
		JSONObject obj = idDataMap.get(tag);
		if(obj != null) {

			try {
				Intent intent = new Intent(activity, RemoteVideoInfoActivity.class);
				intent.putExtra("imgurl", obj.getString("picurl"));
		        intent.putExtra("videourl", obj.getString("vodurl"));
		        intent.putExtra("msg", obj.getString("description"));
		        intent.putExtra("name", obj.getString("name"));
		        // id is passed as an Integer, so it must hold a decimal number.
		        intent.putExtra("id", Integer.valueOf(obj.getString("id")));
		        activity.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
	}

	@Override
	public String getFunBtnTxt() {
		return "录制云端视频";
	}

	@Override
	public void ClickFunBtn(String tag, MenuContentActivity activity) {
		// Opens CameraVideo; tag is not used.
		Intent intent = new Intent(activity, CameraVideo.class);
		activity.startActivity(intent);
	}
	
}
