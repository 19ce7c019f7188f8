// Stand-in for the Vitamio player (io.vov.vitamio), which no registry serves: takes a frame with android.media's retriever and thumbnail code.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ThumbnailUtils {

	/**
	 * MINI_KIND and MICRO_KIND give Android's thumbnails of those sizes; any other kind gives the
	 * frame at full size. Null when no frame can be read.
	 */
	public static Bitmap createVideoThumbnail(Context ctx, String filePath, int kind) {
		if (kind == MediaStore.Video.Thumbnails.MINI_KIND || kind == MediaStore.Video.Thumbnails.MICRO_KIND)
			return android.media.ThumbnailUtils.createVideoThumbnail(filePath, kind);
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
