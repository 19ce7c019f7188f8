/*
 * Builds the real-video menu and tiles from the EzvizAPI square listings. getMenuList turns each
 * square column into a "channelCode|channelName" entry. getContentWithMenu reads the numeric code
 * back from the chosen entry and lists its videos as "title|cover|playUrl" tiles. Both calls
 * block, so they run on new threads and post results through runOnUiThread, while a click hands
 * its tag to EvizRealPlayActivity.
 */
package com.garrarex.tvlook.realvideo;

import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.req.GetSquareVideoInfoList;
import com.videogo.openapi.bean.resp.SquareColumnInfo;
import com.videogo.openapi.bean.resp.SquareVideoInfo;
import com.garrarex.tvlook.ui.EvizRealPlayActivity;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.MenuContentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RealVideoAdapter2 implements MenuContentAdapter
{
    Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();
    Map<String, JSONObject> idDataMap = new HashMap<String, JSONObject>();

    @Override
    public void getMenuList(final MenuContentActivity activity )
    {
        // getSquareColumn is a blocking network call, so it runs off the UI thread; on
        // BaseException the menu is left unrefreshed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SquareColumnInfo> colus = EzvizAPI.getInstance().getSquareColumn();
                    Log.d("List", "col size="+colus.size());
                    final List<String> menuList = new ArrayList<String>();
                    for(SquareColumnInfo col : colus) {
                        // The channel code comes first because getContentWithMenu parses the text
                        // before the first "|" as an integer.
                        menuList.add(col.getChannelCode() + "|"+col.getChannelName());
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.RefreshMenu(menuList);
                        }
                    });
                } catch (BaseException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void getContentWithMenu(final String menu, final MenuContentActivity activity)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {


                final List<String> contentWithTagList = new ArrayList<String>();

                GetSquareVideoInfoList pm = new GetSquareVideoInfoList();
                // The menu must start with a numeric code followed by "|", as built above; e.g.
                // "12|News" gives channel 12.
                pm.setChannel(Integer.valueOf(menu.substring(0, menu.indexOf("|"))));
                pm.setPageStart(0);
                // A single request for up to 2000 videos starting at 0; no later pages are
                // fetched.
                pm.setPageSize(2000);
                try {
                    List<SquareVideoInfo> videoInfos = EzvizAPI.getInstance().getSquareVideoList(pm);

                    for(SquareVideoInfo info : videoInfos) {
                        // The play URL is the third field of each tile.
                        String contentWithTag = info.getTitle() + "|" + info.getCoverUrl() + "|" + info.getPlayUrl();
                        contentWithTagList.add(contentWithTag);
                    }


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.RefreshContent(contentWithTagList);
                        }
                    });
                } catch (BaseException e) {
                    // On BaseException the error is only printed and the content view is not
                    // refreshed.
                    e.printStackTrace();
                }
            }
        }).start();
    }



    @Override
    public void ClickContent(String tag, final MenuContentActivity activity)
    {
        // The tag is passed on unchanged, together with the activity and its base context.
        EvizRealPlayActivity.playVideo(activity, activity.getBaseContext(), tag);
    }

    @Override
    public String getFunBtnTxt() {
        return "realvideo";
    }

    @Override
    public void ClickFunBtn(String menu, MenuContentActivity activity)
    {

    }
}
