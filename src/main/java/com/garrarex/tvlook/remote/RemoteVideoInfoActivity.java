package com.garrarex.tvlook.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrarex.tvlook.R;
import com.garrarex.tvlook.warehouse.RecordPublishActivity;
import com.garrarex.utils.ImageViewLoader;

import io.vov.vitamio.demo.VideoViewDemo;

/**
 * 云端视频信息：显示封面、名称和描述，可以播放或者分享到广场
 */
public class RemoteVideoInfoActivity extends Activity {

	private String imgurl, videourl, msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoinfo);

		imgurl = getIntent().getStringExtra("imgurl");
		videourl = getIntent().getStringExtra("videourl");
		msg = getIntent().getStringExtra("msg");

		new ImageViewLoader(this).display((ImageView) findViewById(R.id.videoinfo_img), imgurl);
		((TextView) findViewById(R.id.videoname)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.infotxt)).setText(msg);

		findViewById(R.id.videoinfo_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoViewDemo.playVideo(RemoteVideoInfoActivity.this, RemoteVideoInfoActivity.this, videourl);
			}
		});

		findViewById(R.id.videoinfo_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RemoteVideoInfoActivity.this, RecordPublishActivity.class);
				intent.putExtra("imgurl", imgurl);
				intent.putExtra("videourl", videourl);
				intent.putExtra("msg", msg);
				startActivity(intent);
			}
		});
	}
}
