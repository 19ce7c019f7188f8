/*
 * Activity that plays a video through Vitamio's VideoView with a MediaController attached. It uses
 * the URI from the launching intent's data, or a built-in default path when the intent carries
 * none. playVideo starts this activity with the given path as intent data, and onCreate reads it
 * back from there.
 */
package io.vov.vitamio.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.garrarex.tvlook.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * VideoViewDemo is a demo to demonstrate how to use VideoView and MediaController to play video online or from local
 */
public class VideoViewDemo extends Activity {
  private VideoView mVideoView;
  private String path = "http://media.example/videos/sample_clip.mp4";
  private int mLayout = 0;

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // Returning here leaves the layout unset and mVideoView null, which the null check in
    // onConfigurationChanged handles.
    if (!LibsChecker.checkVitamioLibs(this))
      return;
    setContentView(R.layout.videoview);
    mVideoView = (VideoView) findViewById(R.id.surface_view);
    Uri pathUri = this.getIntent().getData();
    if(pathUri!=null)
    	mVideoView.setVideoURI(pathUri);
    else
    	mVideoView.setVideoPath(path);
    mVideoView.setVideoQuality(16);
    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mediaPlayer) {
      }
    });
    mVideoView.setMediaController(new MediaController(this));
    mVideoView.requestFocus();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Reapplies layout mode mLayout, which is always 0 here, so the video fits the new screen
    // dimensions after rotation.
    if (mVideoView != null)
      mVideoView.setVideoLayout(mLayout, 0);
    super.onConfigurationChanged(newConfig);
  }
  
  
  public static void playVideo(Activity activity,Context context,String path)
  {
	  // A null or empty path only logs an error and starts nothing.
	  if ( path != null && !path.equals("")) 
	  {
	    Intent myIntent = new Intent(context,VideoViewDemo.class);
	    myIntent.setData(Uri.parse(path));
	    activity.startActivity(myIntent);
	  } else 
	  {
	    Log.e("tvlookPLAYCTRL", "Please input a valid video path");
	  }
  }
}
