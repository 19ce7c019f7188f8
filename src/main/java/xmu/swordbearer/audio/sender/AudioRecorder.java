/*
 * startRecording stores the stream id, camera name and ICom, then starts a thread. That thread
 * sets up and starts the AudioEncoder singleton before it opens the microphone. The loop reads
 * whole 960-byte frames, runs each 320-byte third through GlobalInfo.mAudioProcess when one is
 * set, and hands the frame to the encoder. stopRecording only clears the flag, so the thread
 * finishes its current read and then releases the AudioRecord and stops the encoder.
 */
package xmu.swordbearer.audio.sender;

import android.media.AudioRecord;
import android.util.Log;

import com.garrarex.communication.ICom;
import com.garrarex.tvlook.global.GlobalInfo;

import xmu.swordbearer.audio.AudioConfig;

/**
 * Records 30 ms frames from the microphone, passes them through the echo canceller when one is
 * set, and queues them on the AudioEncoder, which sends them through com.
 */
public class AudioRecorder implements Runnable {

	/**
	 * Used both as the log tag and as a prefix inside the message.
	 */
	String LOG = "AudioRecorder ";
	// 30 ms of 8 kHz mono 16-bit audio: three 10 ms blocks of 320 bytes
	private static final int FRAME_SIZE = 960;
	/**
	 * 960 / 3 = 320 bytes, the block size passed to the echo canceller.
	 */
	private static final int BLOCK_SIZE = FRAME_SIZE / 3;

	private AudioRecord audioRecord;
	/**
	 * Volatile so that a stop written by the caller's thread is seen by the recording loop.
	 */
	private volatile boolean isRecording = false;
	private int ssrc = 0;
	private String from = "";
	private ICom com = null;

	public void startRecording(int ssrc, String from, ICom com) {
		this.ssrc = ssrc;
		this.from = from;
		this.com = com;
		isRecording = true;
		new Thread(this).start();
	}

	public void stopRecording() {
		isRecording = false;
	}

	/**
	 * The block is copied into its own array because ProcessStream10msData takes a whole array and
	 * a length. The result is then written back in place.
	 */
	private static void aecProcess(byte[] pData, int offset, int size) {
		byte[] audio = new byte[size];
		System.arraycopy(pData, offset, audio, 0, size);
		GlobalInfo.mAudioProcess.ProcessStream10msData(audio, audio.length);
		System.arraycopy(audio, 0, pData, offset, size);
	}

	@Override
	public void run() {
		AudioEncoder encoder = AudioEncoder.getInstance();
		encoder.setSsrc(ssrc);
		encoder.setCom(com);
		encoder.setCameraName(from);
		// The encoder starts before the microphone opens, which is why it is stopped again when
		// the buffer query fails.
		encoder.startEncoding();

		int bufSize = AudioRecord.getMinBufferSize(AudioConfig.SAMPLERATE,
				AudioConfig.RECORDER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT);
		// A negative result is the error code for an unsupported rate, channel or format
		// combination.
		if (bufSize < 0) {
			Log.e(LOG, LOG + "initialize error!");
			encoder.stopEncoding();
			return;
		}
		audioRecord = new AudioRecord(AudioConfig.AUDIO_RESOURCE,
				AudioConfig.SAMPLERATE, AudioConfig.RECORDER_CHANNEL_CONFIG,
				AudioConfig.AUDIO_FORMAT, Math.max(bufSize, FRAME_SIZE * 2));
		audioRecord.startRecording();

		byte[] frame = new byte[FRAME_SIZE];
		while (isRecording) {
			int read = audioRecord.read(frame, 0, FRAME_SIZE);
			// Short reads and error codes are dropped, so only whole 960-byte frames reach the
			// echo canceller and the encoder.
			if (read == FRAME_SIZE) {
				if (null != GlobalInfo.mAudioProcess) {
					// 录音数据分三段做回声消除
					aecProcess(frame, 0, BLOCK_SIZE);
					// The three blocks are processed in time order, one 10 ms block per call.
					aecProcess(frame, BLOCK_SIZE, BLOCK_SIZE);
					aecProcess(frame, BLOCK_SIZE * 2, BLOCK_SIZE);
				}
				encoder.addData(frame, read);
			}
		}
		// Runs after the loop ends, so the microphone is stopped and freed before the encoder is
		// stopped.
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		encoder.stopEncoding();
		Log.d(LOG, LOG + "end recording");
	}
}
