/*
 * Tests h264.com.Frame's packing: raw bytes are split into PackData packs, each pack's buffer is
 * parsed back into a fresh PackData as if read off the wire, and the received packs are rejoined
 * and compared byte for byte. A second test runs h264.com.Test.main with stdout captured and
 * checks the comma-separated numbers it prints.
 */
package h264.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.Test;

/** A frame's 8192-byte packs (h264.com.Frame, PackData) and the check program h264.com.Test. */
public class FrameTest {

	@Test
	public void testProgramPrintsItsInputBack() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// stdout is swapped for a buffer and restored in finally, so a failing main does not leave
		// later tests printing into the buffer.
		System.setOut(new PrintStream(printed));
		try {
			h264.com.Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] bytes = printed.toString().split(",");
		// 1024*80+4 = 81924 values are expected: the first 1024 must be 'a' (97) and all others
		// 'b' (98). trim drops the spaces or line break around each number.
		assertEquals(1024 * 80 + 4, bytes.length);
		for (int i = 0; i < bytes.length; i++)
			assertEquals(i < 1024 ? 'a' : 'b', Integer.parseInt(bytes[i].trim()));
	}

	@Test
	public void packsCrossTheWireAndJoinToTheSameBytes() {
		byte[] data = new byte[2 * 8192 + 5];
		// Seed 1 makes the bytes the same on every run. 2*8192+5 = 16389 bytes split into two full
		// packs and a 5-byte remainder, all with magic 9.
		new Random(1).nextBytes(data);
		Frame sent = new Frame();
		sent.InitByRawData(data, data.length, 9);
		assertEquals(3, sent.packList.size());
		Frame received = new Frame();
		for (PackData pack : sent.packList) {
			PackData wire = new PackData();
			assertTrue(wire.initByBuffer(pack.getBuffer()));
			// n is the 1-based number the pack should carry, counted before the pack is added; for
			// the last pack the expected text is "3/3 magic 9 len 5".
			int n = received.packList.size() + 1;
			assertEquals(n + "/3 magic 9 len " + (n < 3 ? 8192 : 5),
					wire.nPackNum + "/" + wire.nAllPack + " magic " + wire.nMagic + " len " + wire.nDataLen);
			received.AddOnePack(wire);
		}
		assertArrayEquals(data, received.GetAllBytes());

		// no empty remainder pack when the data fills its packs exactly; a cut-off header is refused
		sent.InitByRawData(data, 2 * 8192, 10);
		assertEquals(2, sent.packList.size());
		assertEquals(8192, sent.packList.get(1).nDataLen);
		assertFalse(new PackData().initByBuffer(new byte[15]));
	}
}
