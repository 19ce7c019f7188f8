/*
 * A plain holder for a byte array and a separate size, with package-visible fields and getters and
 * setters. The size is not checked against the array.
 */
package xmu.swordbearer.audio.data;

public class AudioData {
	int size;
	byte[] realData;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public byte[] getRealData() {
		return realData;
	}

	public void setRealData(byte[] realData) {
		this.realData = realData;
	}
}
