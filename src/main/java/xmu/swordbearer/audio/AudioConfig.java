/*
 * Constants for audio capture and playback: 8000 Hz mono 16-bit PCM from the microphone. The
 * player builds its AudioTrack from them.
 */
package xmu.swordbearer.audio;

import android.media.AudioFormat;
import android.media.MediaRecorder;

public class AudioConfig {
	// 采样率
	public static final int SAMPLERATE = 8000;

	// 采样通道
	public static final int RECORDER_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	/**
	 * Playback needs the output-side mono mask, not the input one above.
	 */
	public static final int PLAYER_CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;

	// 采样精度
	public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	// 音频来源为麦克风
	public static final int AUDIO_RESOURCE = MediaRecorder.AudioSource.MIC;
}
