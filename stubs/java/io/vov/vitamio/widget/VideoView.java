// Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: Android's VideoView, usable from layouts, playing as soon as a source is set.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * setVideoPath comes here too. Playback starts once the source is prepared.
	 */
	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		start();
	}

	/**
	 * Android's decoder has no quality setting, so the hint is not used.
	 */
	public void setVideoQuality(int quality) {
	}

	/**
	 * Android's VideoView always fits the picture into the view keeping its aspect ratio, so the
	 * layout mode and ratio are not used.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer());
			}
		});
	}
}
