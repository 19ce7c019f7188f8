/*
 * Packets arrive through InputData on the caller's thread. Audio goes straight to the AudioPlayer
 * singleton. Video packs are gathered per nMagic into a Frame, and the joined bytes go to a
 * bounded queue once nAllPack packs are in. The thread started by startDecode polls that queue,
 * decodes each frame with jcodec into a YUV buffer sized from the first decodable frame, converts
 * it to an ARGB bitmap and calls postInvalidate. StopVideo ends that loop, which then empties the
 * queue.
 */
package h264.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garrarex.communication.KryonetProtocol;
import com.garrarex.utils.LOGGER;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import xmu.swordbearer.audio.AudioCodec;
import xmu.swordbearer.audio.receiver.AudioPlayer;

/**
 * Shows received video: packs of one frame (same nMagic) are joined, the H.264 frame is decoded
 * on a thread started by startDecode and the picture is drawn scaled to the view.
 * Audio frames (bAudio 1) are decoded and played by AudioPlayer.
 */
public class VView extends View implements Runnable {

	private H264Decoder decoder = new H264Decoder();
	/**
	 * Allocated once from the first decodable frame and reused for every later frame, so its size
	 * stays fixed after that frame.
	 */
	private byte[][] yuv = null;
	/**
	 * Replaced by the decoder thread and read by onDraw on the UI thread.
	 */
	private Bitmap bitmap = null;
	/**
	 * Loop flag for run: set before the thread starts and cleared by StopVideo.
	 */
	private boolean bDecoding = false;
	private Frame frame = null;
	/**
	 * nMagic of the frame being assembled. A pack with a different value starts a new frame.
	 */
	private int magic = 0;
	/**
	 * Holds up to 30 complete frames. offer drops a finished frame when the queue is full instead
	 * of blocking the receiving thread.
	 */
	private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(30);

	public VView(Context context) {
		super(context);
	}

	public VView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startDecode() {
		// Set before the thread starts, so run does not see false and return at once.
		bDecoding = true;
		AudioPlayer.getInstance().startPlaying();
		new Thread(this).start();
	}

	public void StopVideo() {
		bDecoding = false;
		AudioPlayer.getInstance().stopPlaying();
	}

	public void InputData(KryonetProtocol.PhoneCallData data) {
		InputData(data.buffer, data.nDataLen, data.bAudio);
	}

	public void InputData(KryonetProtocol.PreviewVideoData data) {
		InputData(data.buffer, data.nDataLen, data.bAudio);
	}

	private void InputData(byte[] buffer, int nDataLen, int bAudio) {
		if (buffer == null || nDataLen <= 0)
			return;
		if (bAudio == 1) {
			// Each mu-law byte decodes to one 16-bit sample, so the PCM buffer is twice nDataLen.
			// audio_decode returns exactly that size.
			byte[] pcm = new byte[nDataLen * 2];
			int size = AudioCodec.audio_decode(buffer, 0, nDataLen, pcm, 0);
			AudioPlayer.getInstance().addData(pcm, size);
			return;
		}
		PackData pack = new PackData();
		// A buffer that fails initByBuffer is dropped without a trace.
		if (!pack.initByBuffer(buffer))
			return;
		// 新的nMagic开始新的一帧，未收齐的旧帧丢弃
		if (frame == null || pack.nMagic != magic) {
			frame = new Frame();
			magic = pack.nMagic;
		}
		frame.AddOnePack(pack);
		// Completion compares the packs collected with the nAllPack of the latest pack. With
		// nAllPack 3, the third pack carrying the same nMagic completes the frame.
		if (frame.packList.size() == pack.nAllPack) {
			frameQueue.offer(frame.GetAllBytes());
			// Cleared so the next pack always starts a fresh frame, even when it repeats the same
			// nMagic.
			frame = null;
		}
	}

	@Override
	public void run() {
		while (bDecoding) {
			try {
				// The 100 ms timeout makes the loop check bDecoding again at least that often, so
				// StopVideo takes effect without waiting for a new frame.
				byte[] data = frameQueue.poll(100, TimeUnit.MILLISECONDS);
				if (data != null)
					decode(data);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Leftover frames are discarded, so a later startDecode does not show stale pictures.
		frameQueue.clear();
	}

	private void decode(byte[] data) {
		try {
			if (yuv == null) {
				// 第一帧须带SPS，由此得到图像大小
				VideoCodecMeta meta = decoder.getCodecMeta(ByteBuffer.wrap(data));
				// Frames for which getCodecMeta gives null are skipped until one yields the size.
				if (meta == null)
					return;
				yuv = Picture.create(meta.getSize().getWidth(), meta.getSize().getHeight(), ColorSpace.YUV420J).getData();
			}
			// Decodes into the reused yuv planes. A null picture means nothing new is drawn.
			Picture pic = decoder.decodeFrame(ByteBuffer.wrap(data), yuv);
			if (pic != null) {
				bitmap = toBitmap(pic);
				postInvalidate();
			}
		} catch (Exception e) {
			LOGGER.d("VView", "decode error " + e.toString());
		}
	}

	/**
	 * YUV420J to ARGB; jcodec keeps samples signed (value - 128).
	 */
	private static Bitmap toBitmap(Picture pic) {
		// The bitmap uses the cropped size, while pixels are indexed by plane width (stride),
		// because planes can be wider than the visible picture.
		int w = pic.getCroppedWidth();
		int h = pic.getCroppedHeight();
		byte[] y = pic.getPlaneData(0);
		byte[] u = pic.getPlaneData(1);
		byte[] v = pic.getPlaneData(2);
		int yStride = pic.getPlaneWidth(0);
		int cStride = pic.getPlaneWidth(1);
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// Adding 128 maps the signed range back to 0..255, so a stored -128 gives 0 and a
				// stored 127 gives 255.
				int yy = y[j * yStride + i] + 128;
				// In 4:2:0, one chroma sample covers a 2x2 block of pixels, so pixel (i=5, j=3)
				// reads chroma row 1, column 2.
				int c = (j >> 1) * cStride + (i >> 1);
				int uu = u[c];
				int vv = v[c];
				// The coefficients are fixed point times 256, undone by >>8. u and v stay signed,
				// so zero chroma gives grey. With yy=100 and vv=40, r = 100 + (14360>>8) = 156.
				int r = clip(yy + ((359 * vv) >> 8));
				int g = clip(yy - ((88 * uu + 183 * vv) >> 8));
				int b = clip(yy + ((454 * uu) >> 8));
				// Alpha is forced to 0xff and the channels are packed as ARGB for ARGB_8888.
				argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clip(int x) {
		return x < 0 ? 0 : (x > 255 ? 255 : x);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bmp = bitmap;
		// A null source rect with the view-sized destination stretches the whole bitmap over the
		// view without keeping its aspect ratio.
		if (bmp != null)
			canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}
}
