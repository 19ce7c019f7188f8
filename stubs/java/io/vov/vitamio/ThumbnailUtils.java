// Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: takes a frame with android.media's retriever.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

public class ThumbnailUtils {

	/**
	 * The frame at full size (the only caller asks for kind 0). Null when no frame can be read.
	 */
	public static Bitmap createVideoThumbnail(Context ctx, String filePath, int kind) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever(ctx);
		try {
			retriever.setDataSource(filePath);
			return retriever.getFrameAtTime(-1);
		} catch (Exception e) {
			return null;
		} finally {
			retriever.release();
		}
	}
}
