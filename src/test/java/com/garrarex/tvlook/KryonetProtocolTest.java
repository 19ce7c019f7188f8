/*
 * Writes three frame messages back to back with one Kryo instance and reads them back, checking
 * that each one consumes exactly its own bytes. KryonetProtocol.register sets up the class
 * registrations that both writeClassAndObject and readClassAndObject depend on. Names come back
 * padded to 32 characters, and a frame with nDataLen 0 carries no payload bytes. A misaligned read
 * would corrupt the fields of the following frame or leave bytes unread at the end.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryonet.Client;
import com.garrarex.communication.KryonetProtocol;
import com.garrarex.communication.KryonetProtocol.PhoneCallData;
import com.garrarex.communication.KryonetProtocol.PreviewVideoData;

import org.junit.Test;

/** The frame messages' wire layout: names fixed at 32 characters, payloads of nDataLen bytes. */
public class KryonetProtocolTest {

	/**
	 * Pads with NUL characters, because a new char array is zero-filled, up to 32 characters; "门口"
	 * (length 2) gains 30. A name longer than 32 characters would throw
	 * NegativeArraySizeException.
	 */
	private static String padded(String name) {
		return name + new String(new char[32 - name.length()]);
	}

	@Test
	public void framesKeepStepWithPaddedNamesAndTheirPayloads() {
		Client endPoint = new Client();
		// Registers the protocol classes on the client's Kryo instance; the test borrows that
		// instance only for serialization.
		KryonetProtocol.register(endPoint);
		Kryo kryo = endPoint.getKryo();

		PreviewVideoData video = new PreviewVideoData();
		video.nSeq = 7;
		video.camera = "13800000001_1";
		video.userName = "门口";
		video.ssrc = 42;
		// Large payload with only its last byte set, so a truncated or shifted read fails the
		// array comparison.
		video.buffer = new byte[9000];
		video.buffer[8999] = 5;
		video.nDataLen = video.buffer.length;
		PhoneCallData empty = new PhoneCallData();
		empty.fromuser = "13800000001";
		empty.touser = "13800000002";
		empty.bAudio = 1;
		// nDataLen stays at its default of 0, which is the empty-frame case.
		empty.buffer = new byte[0];
		PhoneCallData audio = new PhoneCallData();
		audio.fromuser = "13800000002";
		audio.touser = "13800000001";
		audio.bAudio = 1;
		audio.buffer = new byte[] { 1, 2, 3 };
		audio.nDataLen = 3;

		// 20000 bytes holds the 9000-byte video payload plus the two small frames.
		Output out = new Output(20000);
		kryo.writeClassAndObject(out, video);
		kryo.writeClassAndObject(out, empty);
		kryo.writeClassAndObject(out, audio);
		Input in = new Input(out.toBytes());

		PreviewVideoData v = (PreviewVideoData) kryo.readClassAndObject(in);
		assertEquals(padded("13800000001_1"), v.camera);
		assertEquals(padded("门口"), v.userName);
		assertEquals(7, v.nSeq);
		assertEquals(42, v.ssrc);
		assertEquals(9000, v.nDataLen);
		assertArrayEquals(video.buffer, v.buffer);
		// an empty frame carries no payload, and the next frame still reads in step
		PhoneCallData e = (PhoneCallData) kryo.readClassAndObject(in);
		assertEquals(0, e.nDataLen);
		assertEquals(padded("13800000002"), e.touser);
		PhoneCallData a = (PhoneCallData) kryo.readClassAndObject(in);
		assertEquals(padded("13800000002"), a.fromuser);
		assertEquals(padded("13800000001"), a.touser);
		assertEquals(1, a.bAudio);
		assertArrayEquals(new byte[] { 1, 2, 3 }, a.buffer);
		// Nothing is left unread, so the three frames together used exactly the bytes that were
		// written.
		assertEquals(0, in.limit() - in.position());
	}
}
