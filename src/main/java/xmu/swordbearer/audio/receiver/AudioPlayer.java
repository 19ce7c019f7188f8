/*
 * Plays queued PCM chunks on a background thread. addData copies each chunk into a synchronized
 * list, and startPlaying sets the flag and starts run. run opens a streaming AudioTrack, then
 * drains the list oldest first, writing each chunk and, when an echo processor is set, also
 * passing it in three slices as reference audio. stopPlaying clears the flag, the loop exits after
 * its current drain and sleep, and run then stops and releases the track.
 */
package xmu.swordbearer.audio.receiver;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.garrarex.tvlook.global.GlobalInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import xmu.swordbearer.audio.AudioConfig;
import xmu.swordbearer.audio.data.AudioData;

public class AudioPlayer implements Runnable {

	String LOG = "AudioPlayer ";
	private static AudioPlayer player = null;
	private AudioTrack audioTrack;
	private AudioData playData;
	private File file;
	private List<AudioData> dataList = null;
	/**
	 * Volatile so that when stopPlaying clears the flag on another thread, the playback loop sees
	 * it.
	 */
	private volatile boolean isPlaying = false;
	/**
	 * When false, chunks are still removed from the list but are neither played nor passed to echo
	 * processing.
	 */
	private boolean bPlayAudio = true;

	private AudioPlayer() {
		dataList = Collections.synchronizedList(new LinkedList<AudioData>());
	}

	public void modifyBPlayAudio() {
		bPlayAudio = true;
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static AudioPlayer getInstance() {
		if (player == null) {
			player = new AudioPlayer();
		}
		return player;
	}

	/**
	 * Copies the first size bytes so the caller can reuse its buffer; unlike the encoder queue,
	 * this list has no length cap.
	 */
	public void addData(byte[] data, int size) {
		AudioData auData = new AudioData();
		auData.setSize(size);

		byte[] tmpData = new byte[size];
		System.arraycopy(data, 0, tmpData, 0, size);
		auData.setRealData(tmpData);
		dataList.add(auData);
	}

	/** 初始化audioTrack */
	private boolean initAudioTrack() {
		boolean initSuccess = false;
		int bufSize = AudioTrack.getMinBufferSize(AudioConfig.SAMPLERATE,
				AudioConfig.PLAYER_CHANNEL_CONFIG, AudioConfig.AUDIO_FORMAT);
		// A negative value is an error code, so no track is created and run reports failure.
		if (bufSize < 0) {
			Log.e(LOG, LOG + "initialize error!");
		} else {
			Log.i(LOG, "Player buffersize =" + bufSize);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					AudioConfig.SAMPLERATE, AudioConfig.PLAYER_CHANNEL_CONFIG,
					AudioConfig.AUDIO_FORMAT, bufSize, AudioTrack.MODE_STREAM);
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
					AudioTrack.getMaxVolume());
			audioTrack.play();
			initSuccess = true;
		}
		return initSuccess;
	}

	/**
	 * Copies the slice because the processor is given an array and a length but no offset.
	 */
	private static void aecAddData(byte[] pData, int offset, int size) {
		byte[] audio = new byte[size];
		System.arraycopy(pData, offset, audio, 0, size);
		GlobalInfo.mAudioProcess.AnalyzeReverseStream10msData(audio, audio.length);
	}

	private void playFromList() throws IOException {

		while (isPlaying) {
			while (dataList.size() > 0) {
				playData = dataList.remove(0);
				if (bPlayAudio) {
					audioTrack.write(playData.getRealData(), 0,
							playData.getSize());
					if (null != GlobalInfo.mAudioProcess ) {
						// 将播放数据分三段送入回声消除
						int audioLength = playData.getSize()/3;
						aecAddData(playData.getRealData(), 0, audioLength);
						aecAddData(playData.getRealData(), audioLength, audioLength);
						aecAddData(playData.getRealData(), audioLength*2, audioLength);
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void startPlaying() {
		if (isPlaying) {
			Log.e(LOG, "startPlaying isPlaying");
			return;
		}
		// set before the thread starts, so a second call returns early
		isPlaying = true;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Resets the flag so a later startPlaying can try again.
		if (!initAudioTrack()) {
			Log.i(LOG, "initAudioTrack error");
			isPlaying = false;
			return;
		}
		Log.e(LOG, "initAudioTrack ok");
		try {
			playFromList();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			Log.d(LOG, LOG + "release audioTack");
			audioTrack.stop();
			audioTrack.release();
		}
		Log.d(LOG, LOG + "end playing");
	}

	public void stopPlaying() {
		isPlaying = false;
	}

}
