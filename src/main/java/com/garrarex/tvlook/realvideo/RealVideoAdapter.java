/*
 * Supplies menus and content tiles for the real-video section of a MenuContentActivity, and acts
 * on tile clicks. The menu is two fixed "key|label" entries, and getContentWithMenu picks a loader
 * by key. The shared-camera loader fetches the user's cameras as JSON and drops those configured
 * locally. It then asks a status endpoint about the rest in one comma-joined query and builds
 * "name|picture|indexcode" tiles from the reply. Loaders post results back with runOnUiThread, and
 * ClickContent either opens a web page or starts playback through Cu.
 */
package com.garrarex.tvlook.realvideo;

import android.content.Intent;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.garrarex.tvlook.global.CameraConfig;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.realvideo.cu.Cu;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.MenuContentAdapter;
import com.garrarex.tvlook.ui.WebScreenActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealVideoAdapter implements MenuContentAdapter
{
    Map<String, List<JSONObject>> data = new HashMap<String, List<JSONObject>>();
    Map<String, JSONObject> idDataMap = new HashMap<String, JSONObject>();

    @Override
    public void getMenuList(final MenuContentActivity activity )
    {
        // Menu entries use the form "key|label"; getContentWithMenu matches only the key part, so
        // the labels can change freely.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> menuList = new ArrayList<String>();
                menuList.add("sharecameras|摄像头共享列表");
                menuList.add("usbcamera|本地摄像头设置");
                activity.RefreshMenu(menuList);
            }
        });
    }

    private void GetAllShareCameras(final MenuContentActivity activity)
    {
        String user = GlobalInfo.getUserInfo().GetUserName();
        HttpUtils http = new HttpUtils();
        // The r parameter takes a fresh random int on each call, so successive requests use
        // different URLs and an earlier cached reply is not reused.
        String url = "http://app-server.example/realvideo/camera.php?cmd=GetAllCamerasByUser&user="+user+"&r=" + new Random().nextInt();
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
                            // These are the cameras configured on this device; any shared camera
                            // whose indexcode matches one of them is left out of the tiles.
                            List<CameraConfig> localCameras = GlobalInfo.GetCamerasConfig(activity);
                            JSONArray array = new JSONArray(responseInfo.result);

                            final List<String> contentWithTagList = new ArrayList<String>();
                            List<String> remoteCameras = new ArrayList<String>();
                            List<String> remoteCamerasName = new ArrayList<String>();
                            // Each remote indexcode is appended with a trailing comma, e.g. A1 and
                            // B2 give "...indexcodes=A1,B2,"; the status thread cuts the last
                            // comma before sending.
                            String checkStatusUrl = "http://" + MyPreference.getInstance(activity).getServerAddress() + ":8000/getCameraStatus?indexcodes=";

                            for(int i = 0; i < array.length(); i++)
                            {
                                JSONObject camera = array.getJSONObject(i);
                                if(camera == null)continue;
                                String name = camera.getString("name");
                                String indexcode = camera.getString("indexcode");
                                // The value is discarded, but getInt throws JSONException when the
                                // key is missing or not numeric, which drops the whole list into
                                // the catch below.
                                camera.getInt("lasthbinterval");

                                boolean blocal = false;
                                for(CameraConfig config : localCameras)
                                {
                                    if(config.getIndexcode().equals(indexcode))
                                    {
                                        blocal = true;
                                        break;
                                    }
                                }
                                // remoteCameras and remoteCamerasName grow together, so index i in
                                // both names the same camera; the status loop relies on this
                                // pairing.
                                if(!blocal)
                                {
                                    remoteCameras.add(indexcode);
                                    remoteCamerasName.add(name);
                                    checkStatusUrl += indexcode;
                                    checkStatusUrl += ",";
                                }
                            }

                            final String checkUrl = checkStatusUrl;
                            // The status query is a blocking DefaultHttpClient call, so it runs on
                            // its own thread rather than inside this callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A trailing comma means at least one remote camera was
                                    // queued; with none, no request is sent, the list stays empty
                                    // and nothing is refreshed.
                                    if (checkUrl.endsWith(","))
                                    {
                                        String url = checkUrl.substring(0, checkUrl.length()-1);
                                        DefaultHttpClient client = new DefaultHttpClient();
                                        StringBuilder builder = new StringBuilder();
                                        String picurl = "http://app-server.example/realvideo/online.png";
                                        String offpicurl = "http://app-server.example/realvideo/offline.png";


                                        HttpGet myget = new HttpGet(url);
                                        try {
                                            HttpResponse response = client.execute(myget);
                                            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                                            // Lines are joined with no separator, so a status
                                            // reply split over several lines is read as one
                                            // string.
                                            for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                                                builder.append(s);
                                            }
                                            String rspText = builder.toString();

                                            if (rspText != null) {
                                                // One comma-separated status per queried indexcode, in the same order
                                                String[] rspVec = rspText.split(",");

                                                // i advances once per status, so the k-th value in
                                                // the reply applies to the k-th queued camera.
                                                int i = 0;
                                                for (String rsp : rspVec) {
                                                    String name = remoteCamerasName.get(i);
                                                    String indexcode = remoteCameras.get(i);
                                                    i++;
                                                    String contentWithTag = "";

                                                    // Only the exact text "online" gets the online
                                                    // picture; any other value gets the offline one.
                                                    // E.g. reply "online,offline" for A1 and B2 yields
                                                    // "nameA|…/online.png|A1" and
                                                    // "nameB|…/offline.png|B2".
                                                    if (rsp.equals("online")) {
                                                        contentWithTag = name + "|" + picurl + "|" + indexcode;
                                                        contentWithTagList.add(contentWithTag);
                                                    }
                                                    else {
                                                        contentWithTag = name + "|" + offpicurl + "|" + indexcode;
                                                        contentWithTagList.add(contentWithTag);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Errors are only printed; tiles added before the
                                            // failure are still shown by the check below.
                                            e.printStackTrace();
                                        } finally {
                                            // Runs whether or not execute succeeded, releasing the
                                            // connection opened by this one-off client.
                                            client.getConnectionManager().shutdown(); // 关闭连接和应答流
                                        }
                                    }

                                    // Only a non-empty result refreshes the view, so a failed or
                                    // empty status check leaves whatever content was shown before.
                                    if(contentWithTagList.size() != 0) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.RefreshContent(contentWithTagList);
                                            }
                                        });
                                    }
                                }
                            }).start();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("RemoteVideoAdapter", "load remotevideo data error " +  msg);
                    }
                }

        );
    }

    private void GetUsbCameras( final MenuContentActivity activity)
    {
        // Builds two fixed tiles tagged "config" and "share", which ClickContent turns into web
        // pages, then posts them to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> contentWithTagList = new ArrayList<String>();

                try{
                    contentWithTagList.add("配置摄像头|http://image-store.example/image/config.png?responseContentDisposition=attachment|config");
                    contentWithTagList.add("摄像头分享|http://image-store.example/image/useradd.png?responseContentDisposition=attachment|share");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.RefreshContent(contentWithTagList);
                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a single fixed tile tagged "addcamera" and posts it to the UI thread.
     */
    private void GetNetCameras( final MenuContentActivity activity)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> contentWithTagList = new ArrayList<String>();

                try{
                    contentWithTagList.add("添加网络摄像头|http://image-store.example/image/addcamera.png?responseContentDisposition=attachment|addcamera");

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.RefreshContent(contentWithTagList);
                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void getContentWithMenu(String menu, MenuContentActivity activity)
    {
        // contains finds the key inside the full "key|label" menu string. Keys are tried in this
        // order, and a menu matching none of them loads nothing.
        if(menu.contains("sharecameras"))
        {
            GetAllShareCameras(activity);
        }
        else if(menu.contains("usbcamera"))
        {
            GetUsbCameras(activity);
        }
        else if(menu.contains("netcamera"))
        {
            GetNetCameras(activity);
        }
    }

    @Override
    public void ClickContent(String tag, final MenuContentActivity activity)
    {
        // "config" and "share" each open WebScreenActivity on a web page passed in the "url"
        // extra.
        if (tag.equals("config"))
        {
            Intent intent = new Intent(activity, WebScreenActivity.class);
            // The random fragment gives each opened URL a different string.
            intent.putExtra("url", "http://app-server.example/www/camearconfig.html#"+new Random().nextInt());
            activity.startActivity(intent);
        }
        else if (tag.equals("share"))
        {
            Intent intent = new Intent(activity, WebScreenActivity.class);
            intent.putExtra("url", "http://app-server.example/www/camerashare.html#"+new Random().nextInt());
            activity.startActivity(intent);
        }
        else
        {
            // Any other tag, such as an indexcode from the shared-camera tiles, goes to a new Cu
            // set up with the current user name, which then plays it.
            Cu cu = new Cu(activity);
            cu.init(GlobalInfo.getUserInfo().GetUserName(), "PASSWORD_PLACEHOLDER");
            cu.Play(tag);
        }
    }

    @Override
    public String getFunBtnTxt() {
        return "realvideo";
    }

    /**
     * Does nothing in this adapter.
     */
    @Override
    public void ClickFunBtn(String menu, MenuContentActivity activity)
    {

    }
}
