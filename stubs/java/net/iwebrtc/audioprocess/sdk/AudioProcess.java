// Stand-in for the WebRTC audio processing SDK (net.iwebrtc.audioprocess.sdk), which no registry serves: a pass-through that cancels no echo.
package net.iwebrtc.audioprocess.sdk;

/**
 * Nothing is set up or analysed: the far-end audio handed in is not used, and captured audio is
 * processed in place, so it comes out as it went in.
 */
public class AudioProcess {

	public void init(int sampleRate, int channels, int mode) {
	}

	public void AnalyzeReverseStream10msData(byte[] data, int length) {
	}

	public void ProcessStream10msData(byte[] data, int length) {
	}

	public void destroy() {
	}
}
