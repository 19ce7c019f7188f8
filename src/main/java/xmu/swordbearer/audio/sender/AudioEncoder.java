/*
 * Encodes queued PCM chunks on a worker thread and sends each encoded frame over the ICom link.
 * addData copies chunks in and drops them once 1000 are waiting. startEncoding starts run, which
 * initialises the codec, then repeatedly takes the oldest chunk, encodes it and sends any
 * positive-length result with the current ssrc and camera name. setCom must be given a link before
 * encoding produces output, since run calls it without checking.
 */
package xmu.swordbearer.audio.sender;

import android.util.Log;

import com.garrarex.communication.ICom;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import xmu.swordbearer.audio.AudioCodec;
import xmu.swordbearer.audio.data.AudioData;

public class AudioEncoder implements Runnable {
	String LOG = "AudioEncoder";

	private static AudioEncoder encoder;

	/**
	 * Volatile so that stopEncoding on another thread ends the loop at its next check.
	 */
	private volatile boolean isEncoding = false;
	int ssrc = 0;
	private ICom com =null;
	private boolean bBlock = false;
	String cameraName = "";

	public ICom getCom() {
		return com;
	}

	public void setCom(ICom com) {
		this.com = com;
	}

	public int getSsrc() {
		return ssrc;
	}

	public void setSsrc(int ssrc) {
		this.ssrc = ssrc;
	}

	public String getCameraName() {
		return cameraName;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	// 待编码队列
	private List<AudioData> dataList = null;

	private AudioEncoder() {
		dataList = Collections.synchronizedList(new LinkedList<AudioData>());
	}

	public static AudioEncoder getInstance() {
		if (encoder == null) {
			encoder = new AudioEncoder();
		}
		return encoder;
	}

	/**
	 * 向队列添加待编码数据
	 * 
	 * @param audioData
	 *            待编码的数据
	 * @param size
	 *            大小
	 */
	public void addData(byte[] audioData, int size) {
		AudioData auData = new AudioData();
		auData.setSize(size);
		// The copy keeps the queued chunk independent of the caller's buffer.
		byte[] tmpData = new byte[size];
		System.arraycopy(audioData, 0, tmpData, 0, size);
		auData.setRealData(tmpData);

		// 如果队列中数据已满，则舍弃本次数据
		if (dataList.size() < 1000) {
			dataList.add(auData);
		}
	}

	public void startEncoding() {
		System.out.println(LOG + "start encode thread");
		if (isEncoding) {
			Log.e(LOG, "encoder has been started  !!!");
			return;
		}
		// set before the thread starts, so a second call returns early
		isEncoding = true;
		new Thread(this).start();
	}

	public void stopEncoding() {
		isEncoding = false;
	}

	public void run() {
		// The codec is initialised on every thread start.
		AudioCodec.audio_codec_init2(30);

		int codecByte = 0;
		while (isEncoding) {
			// 队列中没有数据，则线程进入等待状态
			if (dataList.size() == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else {
				if (isEncoding) {
					// 从队列中取出待压缩数据，并进行压缩
					AudioData rawData = dataList.remove(0);
					// The output buffer matches the input length. codecByte is then used as the
					// frame length, and a zero or negative result sends nothing.
					byte[] bContext = new byte[rawData.getSize()];

					codecByte = AudioCodec.audio_encode(rawData.getRealData(),
							0, rawData.getSize(),
							bContext, 0);
					if (codecByte > 0) {
						com.SendOneFrameDataBlock(bContext, codecByte, ssrc, cameraName, 1);
					}

				}
			}
		}
		System.out.println(LOG + "end encoding");
	}

}
