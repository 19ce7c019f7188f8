// Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: hands on to android.media.MediaMetadataRetriever.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

public class MediaMetadataRetriever {
	private final android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();

	public MediaMetadataRetriever(Context ctx) {
	}

	public void setDataSource(String path) throws IOException {
		retriever.setDataSource(path);
	}

	public Bitmap getFrameAtTime(long timeUs) {
		return retriever.getFrameAtTime(timeUs);
	}

	public void release() {
		try {
			retriever.release();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
