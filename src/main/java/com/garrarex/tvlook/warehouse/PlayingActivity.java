package com.garrarex.tvlook.warehouse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garrarex.tvlook.R;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 播放广场视频，并可以对它发表视频评论
 */
public class PlayingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playview);
		VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		videoView.setVideoURI(getIntent().getData());
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();

		// 视频评论：评论的对象、作者、视频名称原样交给录像界面
		findViewById(R.id.funBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PlayingActivity.this, VideoRecordActivity.class);
				intent.putExtras(getIntent());
				startActivity(intent);
			}
		});
	}

	public static void playVideo(Activity activity, Context ctx, String url,
			int id, int commentto, String creator, String name) {
		Intent intent = new Intent(ctx, PlayingActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("commentto", id);
		intent.putExtra("creator", creator);
		intent.putExtra("rawName", name);
		activity.startActivity(intent);
	}
}
