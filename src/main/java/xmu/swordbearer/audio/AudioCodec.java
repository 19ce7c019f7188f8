/*
 * Converts between 16-bit little-endian PCM and G.711 mu-law bytes, one sample at a time with no
 * state, so encoding halves the byte count and decoding doubles it. Encoding takes the sign,
 * clips, adds the bias, finds the highest set bit from bit 14 down to bit 7 as a three-bit
 * exponent, keeps the next four bits as the mantissa and inverts all bits. Decoding inverts the
 * byte and rebuilds the value from those fields.
 */
package xmu.swordbearer.audio;

/**
 * G.711 mu-law: each 16-bit little-endian PCM sample becomes one byte.
 */
public class AudioCodec {
	private static final int BIAS = 0x84;
	private static final int CLIP = 32635;

	/**
	 * frameMs is the frame length the caller uses; mu-law keeps no state, so nothing is set up.
	 */
	public static int audio_codec_init2(int frameMs) {
		return 0;
	}

	/**
	 * Encodes size bytes of PCM from in[inOffset] into out[outOffset]; returns the bytes written.
	 */
	public static int audio_encode(byte[] in, int inOffset, int size, byte[] out, int outOffset) {
		// An odd trailing byte is ignored, because only whole two-byte samples are counted.
		int n = size / 2;
		for (int i = 0; i < n; i++) {
			// The low byte is masked so that it does not sign-extend, while the high byte carries
			// the sign into the short. Bytes 0x34, 0x12 give 0x1234.
			int sample = (short) ((in[inOffset + 2 * i] & 0xff) | (in[inOffset + 2 * i + 1] << 8));
			out[outOffset + i] = linear2ulaw(sample);
		}
		return n;
	}

	/**
	 * Decodes size mu-law bytes from in[inOffset] into PCM at out[outOffset]; returns the bytes written.
	 */
	public static int audio_decode(byte[] in, int inOffset, int size, byte[] out, int outOffset) {
		for (int i = 0; i < size; i++) {
			int sample = ulaw2linear(in[inOffset + i]);
			out[outOffset + 2 * i] = (byte) sample;
			out[outOffset + 2 * i + 1] = (byte) (sample >> 8);
		}
		return size * 2;
	}

	private static byte linear2ulaw(int sample) {
		// Bit 15 of the sample ends up at 0x80, the sign bit of the mu-law byte.
		int sign = (sample >> 8) & 0x80;
		if (sign != 0)
			sample = -sample;
		// CLIP plus BIAS is 32635 + 132 = 32767, so the biased value always fits in 15 bits.
		if (sample > CLIP)
			sample = CLIP;
		sample += BIAS;
		int exponent = 7;
		// Silence traces as 0 + 132 = 0x84: the loop reaches exponent 0, the mantissa is
		// (132>>3)&15 = 0, and the inverted byte is 0xFF.
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1)
			exponent--;
		int mantissa = (sample >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static int ulaw2linear(byte ulaw) {
		int u = ~ulaw & 0xff;
		int exponent = (u >> 4) & 0x07;
		int mantissa = u & 0x0f;
		// Decoding 0xFF inverts to 0, so exponent and mantissa are 0 and the sample is (0+132)<<0
		// - 132 = 0, matching the encoder.
		int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
		return (u & 0x80) != 0 ? -sample : sample;
	}
}
