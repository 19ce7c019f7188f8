/*
 * Shows one video's details and the comment videos attached to it, identified by the "id" intent
 * extra. Both onCreate and onResume start two worker threads. LoadVideoThread fetches the video,
 * stores it in the video field and posts message 1. LoadVideosByCommentThread fetches entries
 * whose comment_to equals that id and posts message 100 with the list. MyHandler runs reDrawTop or
 * drawComment on the UI thread, and clicking the picture plays the loaded video through
 * PlayingActivity.
 */
package com.garrarex.tvlook.warehouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.garrarex.tvlook.R;
import com.garrarex.utils.ImageViewLoader;
import com.garrarex.utils.NetworkTool;
import com.garrarex.utils.ScreenAdjust;
import com.garrarex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfoActivity extends Activity {

	private Handler handler;
	/**
	 * Defaults to 0 when the extra is missing; it is used in both server queries.
	 */
	private int id = 0;
	private ImageView img;
	/**
	 * Null until LoadVideoThread succeeds; reDrawTop, drawComment and the click handler all check
	 * it before use.
	 */
	private VideoInfo video;
	private TextView lName, lDesc;

	private TextView lStatNum, lCreator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoshow);

		handler = new MyHandler();
		id = getIntent().getIntExtra("id", 0);

		initElement();
		adjustElement();

		// 多线程，载入视频信息
		LoadVideoThread loadvideoT = new LoadVideoThread();
		new Thread(loadvideoT).start();

		// 多线程，载入视频相关评论
		LoadVideosByCommentThread videosTh = new LoadVideosByCommentThread();
		new Thread(videosTh).start();

		// The comment heading stays hidden until drawComment receives a non-empty list.
		findViewById(R.id.labelComment).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		TCAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 多线程，载入视频信息
		LoadVideoThread loadvideoT = new LoadVideoThread();
		new Thread(loadvideoT).start();

		// 多线程，载入视频相关评论
		LoadVideosByCommentThread videosTh = new LoadVideosByCommentThread();
		new Thread(videosTh).start();
		TCAgent.onResume(this);
	}

	private void initElement() {
		lName = (TextView) findViewById(R.id.lableName);
		lDesc = (TextView) findViewById(R.id.lableDes);
		lCreator = (TextView) findViewById(R.id.creator);
		lStatNum = (TextView) findViewById(R.id.statNum);

		img = (ImageView) findViewById(R.id.videopic);
		img.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					((ImageView) v).setImageResource(R.drawable.play_active);
				else
					((ImageView) v).setImageResource(R.drawable.play_stay);
			}
		});
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click before the details have loaded does nothing.
				if (video != null)
					PlayingActivity.playVideo(VideoInfoActivity.this,
							VideoInfoActivity.this, video.getVideoUrl(),
							video.getId(), video.getCommentto(),
							video.getCreator(), video.getName());
			}
		});
	}

	private void adjustElement() {
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.laoutmain));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.labelVideo));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.videopic));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.lableName));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.lableDes));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.layoutcomment));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.bottom));
		ScreenAdjust.reDrawLinerLayoutWidget(findViewById(R.id.labelComment));
	}

	private void reDrawTop() {
		if (video != null) {
			ImageViewLoader loader = new ImageViewLoader(this);
			loader.display(img, video.getIsrc());
			lName.setText("视频名称:" + video.getName());
			lDesc.setText("视频信息:" + video.getMsg());
			// The creator passes through Utils.hidePhone before it is shown.
			lCreator.setText("创建者:" + Utils.hidePhone(video.getCreator()));
			lStatNum.setText("赞:" + video.getUptimes() + "次,  踩:"
					+ video.getDowntimes() + "次,  点击" + video.getClicktimes()
					+ "次 ");
			lName.setTextSize(ScreenAdjust.getRealWdp(9));
			lDesc.setTextSize(ScreenAdjust.getRealWdp(9));
			lCreator.setTextSize(ScreenAdjust.getRealWdp(9));
			lStatNum.setTextSize(ScreenAdjust.getRealWdp(9));
		}
	}

	private void drawComment(List<CommentData> list) {
		// The two threads run independently, so if the comment list arrives before the video
		// details, it is dropped until a later load.
		if (video != null) {
			if (list.size() != 0)
				findViewById(R.id.labelComment).setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) findViewById(R.id.layoutcomment);
			// Old entries are removed first so repeated loads do not stack duplicate comment rows.
			layout.removeAllViews();
			int i = 0;
			for (CommentData comment : list) {
				LinearLayout newLayout = new CommentLayoutGen()
						.genlayout(comment, this, this, list.size() - i,
								video.getName());
				layout.addView(newLayout);
				++i;
			}
			// 获取焦点
			img.requestFocus();
		}
	}

	// 多线程，载入视频信息
	class LoadVideoThread implements Runnable {
		@Override
		public void run() {
			try {
				List<VideoInfo> infolist = new ArrayList<VideoInfo>();
				String json = NetworkTool.getContent("http://tvlook.example/warehouse/videofun_wp.php"
						+ "?cmd=getvideobyid&id=" + id);
				JSONObject obj = new JSONObject(json);
				if (obj.has("data")) {
					JSONArray array = obj.getJSONArray("data");
					// An empty result returns without posting, so the screen keeps whatever it
					// showed before.
					if (array.length() == 0)
						return;

					JSONObject element = array.getJSONObject(0);
					VideoInfo video = new VideoInfo(); // 填完才交给界面
					video.setId(Integer.parseInt(element.getString("id")));
					video.setIsrc(element.getString("picurl"));
					video.setVideoUrl(element.getString("vodurl"));
					video.setName(element.getString("name"));
					video.setMsg(element.getString("description"));
					// Counters arrive as strings; a parse failure jumps to the catch and no
					// message is posted.
					video.setClicktimes(Integer.parseInt(element
							.getString("click_times")));
					video.setUptimes(Integer.parseInt(element
							.getString("up_times")));
					video.setDowntimes(Integer.parseInt(element
							.getString("down_times")));
					video.setCreator(element.getString("creator"));
					video.setCommentto(Integer.parseInt(element
							.getString("comment_to")));
					// The field is assigned before sendMessage, so reDrawTop finds it set when
					// message 1 is handled.
					VideoInfoActivity.this.video = video;

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				Log.e("tvlook", "load video error", e);
			}
		}
	}

	// 多线程，载入视频相关评论
	class LoadVideosByCommentThread implements Runnable {
		@Override
		public void run() {
			try {
				List<CommentData> list = new ArrayList<CommentData>();
				String json = NetworkTool
						.getContent("http://tvlook.example/warehouse/videofun_wp.php"
								+ "?cmd=getbycommentto&comment_to=" + id);
				JSONObject obj = new JSONObject(json);
				if (obj.has("data")) {
					JSONArray array = obj.getJSONArray("data");
					for (int i = 0; i < array.length(); ++i) {
						JSONObject element = array.getJSONObject(i);
						CommentData comment = new CommentData();
						comment.setAuthor(element.getString("author"));
						comment.setContent(element.getString("content"));
						comment.setParent(Integer.parseInt(element
								.getString("parent")));
						comment.setId(Integer.parseInt(element
								.getString("id")));
						comment.setTime(element.getString("time"));
						list.add(comment);
					}
				}
				// Message 100 is sent even when "data" is absent, with an empty list, so
				// drawComment clears the old rows.
				Message msg = new Message();
				msg.what = 100;
				msg.obj = list;
				handler.sendMessage(msg);
			} catch (Exception e) {
				if (e != null)
					Log.e("tvlook", "load comment error", e);
			}
		}
	}

	/**
	 * Created in onCreate on the main thread, so every case here runs there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				reDrawTop();
				break;

			case 100:
				// msg.obj is the list built in LoadVideosByCommentThread; the cast is unchecked,
				// hence the suppressed warning.
				List<CommentData> list = (List<CommentData>) msg.obj;
				drawComment(list);
				break;

			}
			super.handleMessage(msg);
		}
	}
}
