// Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: the player handed to OnPreparedListener (Android's MediaPlayer does the playing).
package io.vov.vitamio;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
