// Stand-in for the AppCameraShooting native MP4 writer (com.seuic.jni), which no registry serves: packs H.264 frames into an MP4 file with jcodec's MP4Muxer.
package com.seuic.jni;

import android.util.Log;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One file at a time. Frames come as NAL units each led by a 4-byte big-endian size (the
 * encoder's non-Annex-B output); they are stored with start codes as MP4Muxer takes them. The
 * picture size is read from the first SPS, key frames from the NAL types, and each frame lasts
 * until the next one arrives (milliseconds).
 */
public class AppCameraShooting {
	private static final String TAG = "AppCameraShooting";
	private static final int TIMESCALE = 1000;
	private static final long LAST_FRAME_MS = 1000 / 30;

	private static FileChannelWrapper out;
	private static MP4Muxer muxer;
	private static MuxerTrack track;
	private static long startMs;
	private static int frameNo;
	private static ByteBuffer pending;
	private static boolean pendingKey;
	private static long pendingPts;
	private static long lastDuration;

	/**
	 * Opens path for writing. The second value (1 from the caller) is not used: the file always
	 * gets one video track.
	 */
	public static synchronized void mp4init(String path, int videoTracks) {
		mp4close();
		try {
			out = NIOUtils.writableChannel(new File(path));
			muxer = MP4Muxer.createMP4MuxerToChannel(out);
		} catch (IOException e) {
			Log.e(TAG, "mp4init " + path + ": " + e);
			NIOUtils.closeQuietly(out);
			out = null;
			muxer = null;
		}
		track = null;
		pending = null;
		frameNo = 0;
		lastDuration = LAST_FRAME_MS;
	}

	/**
	 * Adds one encoded frame of size bytes. flag and pts (1 and -1 from the caller) are not used.
	 * Frames before the first SPS are dropped, as no track can be made without it.
	 */
	public static synchronized void mp4packVideo(byte[] data, int size, int flag, int pts) {
		if (muxer == null)
			return;
		byte[] frame = new byte[size];
		System.arraycopy(data, 0, frame, 0, size);
		boolean key = false;
		SeqParameterSet sps = null;
		for (int pos = 0; pos + 4 < size; ) {
			int len = ((frame[pos] & 0xff) << 24) | ((frame[pos + 1] & 0xff) << 16)
					| ((frame[pos + 2] & 0xff) << 8) | (frame[pos + 3] & 0xff);
			frame[pos] = 0;
			frame[pos + 1] = 0;
			frame[pos + 2] = 0;
			frame[pos + 3] = 1;
			int type = frame[pos + 4] & 0x1f;
			if (type == 5)
				key = true;
			else if (type == 7 && sps == null)
				sps = H264Utils.readSPS(ByteBuffer.wrap(frame, pos + 5, len - 1));
			pos += 4 + len;
		}
		long now = System.currentTimeMillis();
		try {
			if (track == null) {
				if (sps == null)
					return;
				track = muxer.addVideoTrack(Codec.H264,
						VideoCodecMeta.createSimpleVideoCodecMeta(H264Utils.getPicSize(sps), ColorSpace.YUV420J));
				startMs = now;
			}
			if (pending != null) {
				lastDuration = Math.max(1, now - startMs - pendingPts);
				writePending();
			}
		} catch (IOException e) {
			Log.e(TAG, "mp4packVideo: " + e);
		}
		pending = ByteBuffer.wrap(frame);
		pendingKey = key;
		pendingPts = now - startMs;
	}

	/**
	 * Writes the last frame, the MP4 header and closes the file.
	 */
	public static synchronized void mp4close() {
		if (muxer == null)
			return;
		try {
			if (pending != null)
				writePending();
			muxer.finish();
		} catch (IOException e) {
			Log.e(TAG, "mp4close: " + e);
		}
		NIOUtils.closeQuietly(out);
		out = null;
		muxer = null;
		track = null;
	}

	private static void writePending() throws IOException {
		track.addFrame(Packet.createPacket(pending, pendingPts, TIMESCALE, lastDuration, frameNo++,
				pendingKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
		pending = null;
	}

}
