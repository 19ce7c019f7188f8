/*
 * Robolectric tests of local video recording: each test fakes a camera and its recording profiles,
 * opens NativeCameraVideo, drives its record button and surface callbacks by hand, and checks the
 * result. The software path is checked by decoding the written .mp4 with jcodec, and the hardware
 * path by reading the shadowed MediaRecorder. device must run before the screen opens the camera,
 * since it replaces the shadow camera list and profiles. record then brings the screen up to a
 * running recording, and preview frames are fed between starting and stopping a software
 * recording. The first test also follows the clip from the local list menu to the player.
 */
package com.garrarex.tvlook.localvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrarex.tvlook.R;
import com.garrarex.tvlook.StubServerTest;
import com.garrarex.tvlook.ui.MenuContentActivity;

import io.vov.vitamio.demo.VideoViewDemo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public class LocalVideoTest extends StubServerTest {

	/** One camera whose device offers the given recording profiles (quality, width, height, ...). */
	static void device(int... profiles) {
		// Camera 0 is cleared and re-added and the profiles are reset on every call, so a second
		// call inside a test replaces the first device's profiles. With no arguments the camera
		// offers no recording profile at all.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.reset();
		// Arguments are read in triples: (QUALITY_HIGH, 1280, 720, QUALITY_480P, 720, 480)
		// registers two profiles for camera 0. A count that is not a multiple of three throws
		// ArrayIndexOutOfBoundsException on the last partial triple. Every profile is MPEG-4/H.264
		// at 2 Mbit/s and 30 fps with mono AAC audio.
		for (int i = 0; i < profiles.length; i += 3)
			ShadowCamcorderProfile.addProfile(0, profiles[i], ShadowCamcorderProfile.createProfile(30, profiles[i],
					MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30,
					profiles[i + 1], profiles[i + 2], MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
	}

	/** Opens the recording screen as the local list's function button does and starts recording. */
	static ActivityController<NativeCameraVideo> record(Intent intent, boolean softCodec) throws Exception {
		ActivityController<NativeCameraVideo> c = Robolectric.buildActivity(NativeCameraVideo.class, intent).setup();
		NativeCameraVideo rec = c.get();
		// Robolectric draws no real surface, so surfaceCreated is called by hand with the
		// activity's own holder after setup() has taken it through create, start and resume.
		rec.surfaceCreated(rec.holder);
		// The hardware test never clicks c_changecodec and gets the MediaRecorder path, so
		// clicking it is what switches this screen to the software codec.
		if (softCodec)
			rec.findViewById(R.id.c_changecodec).performClick();
		// The button reads the stop label "停止录像" only while recording runs, so returning from here
		// means the recording has started.
		click(rec, "停止录像");
		return c;
	}

	/** Clicks the record button and waits until it reads label. */
	static void click(NativeCameraVideo rec, String label) throws Exception {
		final TextView btn = (TextView) rec.findViewById(R.id.c_recode);
		// The check polls with the inherited waitFor instead of asserting right away, so a label
		// that changes only after performClick returns is still caught.
		btn.performClick();
		waitFor(() -> label.equals(btn.getText().toString()));
	}

	/** Feeds n NV21 preview frames of the camera's preview size, luma 200. */
	static void preview(Camera camera, int n) {
		Camera.Size s = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution:
		// 640x480 gives 307200 luma bytes and 460800 bytes in all. Luma 200 with chroma 128 (no
		// colour) is a flat grey picture, and decode checks for exactly that luma.
		byte[] frame = new byte[s.width * s.height * 3 / 2];
		Arrays.fill(frame, 0, s.width * s.height, (byte) 200);
		Arrays.fill(frame, s.width * s.height, frame.length, (byte) 128);
		// Each call hands the same buffer to whatever preview callback is set on the camera, so n
		// calls stand for n camera frames.
		for (int i = 0; i < n; i++)
			shadowOf(camera).invokePreviewCallback(frame);
	}

	/** Decodes every frame of the .mp4 with jcodec; checks size and luma, returns the count. */
	static int decode(File mp4, int w, int h) throws Exception {
		// A finished MP4 carries a moov box, and a file left unfinished lacks it. Reading the
		// bytes as ISO-8859-1 maps each byte to one char, so the search is byte-exact and fails
		// with a clear message before demuxing starts.
		assertTrue("finished file", new String(Files.readAllBytes(mp4.toPath()), "ISO-8859-1").contains("moov"));
		DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTrack();
		AVCMP4Adaptor decoder = new AVCMP4Adaptor(track.getMeta());
		int n = 0;
		// The track yields one packet per stored frame, so n ends as the number of frames written.
		for (Packet p; (p = track.nextFrame()) != null; n++) {
			Picture pic = decoder.decodeFrame(p, decoder.allocatePicture());
			assertEquals(w + "x" + h, pic.getCroppedWidth() + "x" + pic.getCroppedHeight());
			// jcodec keeps samples as signed bytes shifted down by 128, hence the +128. The index
			// w*h/2 + w/2 is row h/2, column w/2, e.g. 153920 for 640x480, and the tolerance of 8
			// allows for lossy coding.
			assertEquals(200, pic.getPlaneData(0)[w * h / 2 + w / 2] + 128, 8);
		}
		return n;
	}

	@Test
	public void softwareClipIsListedWithItsThumbnailAndPlays() throws Exception {
		// the software recorder reads frames at the profile's size: this camera's preview is 640x480 too
		device(CamcorderProfile.QUALITY_480P, 640, 480);
		// The "local" extra opens the menu on its local list, whose record button the test presses
		// next.
		Intent local = new Intent().putExtra("activity", "local");
		ActivityController<MenuContentActivity> menu = Robolectric.buildActivity(MenuContentActivity.class, local).setup();
		menu.get().findViewById(R.id.buttonRecord).performClick();
		// The started intent carries the "path" extra naming the folder the clip is written under;
		// it is reused below to build the clip's path.
		Intent fun = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(NativeCameraVideo.class.getName(), fun.getComponent().getClassName());

		ActivityController<NativeCameraVideo> c = record(fun, true);
		NativeCameraVideo rec = c.get();
		preview(rec.myCamera, 5);
		click(rec, "开始录像");
		// The clip is read only after the activity is paused, stopped and destroyed, so teardown
		// has run before decode looks for a finished file.
		c.pause().stop().destroy();
		// Clips land in <path>/tvlook/<fileName>, with .mp4 for the video (and .jpg for the
		// thumbnail in the hardware test). The five fed frames must come back as five decoded
		// frames.
		String clip = fun.getStringExtra("path") + "/tvlook/" + rec.fileName;
		assertEquals(5, decode(new File(clip + ".mp4"), 640, 480));

		// Pausing and resuming the menu is what brings the new clip into its list here.
		menu.pause().resume();
		LinearLayout cell = (LinearLayout) menu.get().findViewById(R.id.imageViewLayout1);
		// Assumed cell layout: child 0 is a LinearLayout holding the thumbnail ImageButton, and
		// child 1 is the TextView with the clip name.
		final ImageButton btn = (ImageButton) ((LinearLayout) cell.getChildAt(0)).getChildAt(0);
		assertEquals(rec.fileName, ((TextView) cell.getChildAt(1)).getText().toString());
		// The thumbnail appears later than the list entry, so the test waits for a drawable before
		// clicking it.
		waitFor(() -> btn.getDrawable() != null);
		btn.performClick();
		Intent play = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(VideoViewDemo.class.getName(), play.getComponent().getClassName());
		assertEquals(clip + ".mp4", play.getData().getPath());
	}

	@Test
	public void hardwareCodecHandsCameraAndFileToMediaRecorder() throws Exception {
		// Of the two profiles, the recorder is expected to use the 480P one at 720x480, not the
		// larger HIGH one.
		device(CamcorderProfile.QUALITY_HIGH, 1280, 720, CamcorderProfile.QUALITY_480P, 720, 480);
		Intent intent = new Intent().putExtra("path", RuntimeEnvironment.getApplication().getFilesDir().getPath());
		ActivityController<NativeCameraVideo> c = record(intent, false);
		NativeCameraVideo rec = c.get();
		// The screen's private mediaRecorder object holds the MediaRecorder in its own "recorder"
		// field; reading both by reflection ties the test to those two field names.
		MediaRecorder mr = ReflectionHelpers.getField(ReflectionHelpers.getField(rec, "mediaRecorder"), "recorder");
		ShadowMediaRecorder shadow = shadowOf(mr);
		String clip = intent.getStringExtra("path") + "/tvlook/" + rec.fileName;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		// The recorder must hold the very camera the screen opened, not a second one.
		assertEquals(rec.myCamera, shadow.getCamera());
		assertEquals(clip + ".mp4", shadow.getOutputPath());
		assertEquals("720x480", shadow.getVideoWidth() + "x" + shadow.getVideoHeight());

		click(rec, "开始录像");
		// Stopping releases the recorder and leaves a .jpg next to the clip. With
		// inJustDecodeBounds only its size is read, and it must be 320x240.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(clip + ".jpg", o);
		assertEquals("320x240", o.outWidth + "x" + o.outHeight);
		c.pause().stop().destroy();
	}

	@Test
	public void lowProfileIsTakenAndTooSmallSoftwareSizeFallsBackTo320x240() throws Exception {
		device(CamcorderProfile.QUALITY_LOW, 96, 80);
		Camera camera = Camera.open(0);
		// The camera is opened once to set its preview size and released so the screen can open it
		// again. The fed frames then have the 320x240 size the software path uses when the 96x80
		// profile is too small.
		camera.getParameters().setPreviewSize(320, 240);
		camera.release();
		Intent intent = new Intent().putExtra("path", RuntimeEnvironment.getApplication().getFilesDir().getPath());
		ActivityController<NativeCameraVideo> c = record(intent, true);
		preview(c.get().myCamera, 2);
		click(c.get(), "开始录像");
		c.pause().stop().destroy();
		// Two fed frames must decode as two frames of 320x240.
		assertEquals(2, decode(new File(intent.getStringExtra("path") + "/tvlook/" + c.get().fileName + ".mp4"), 320, 240));
	}

	@Test
	public void failedStartErrorAndHidingLeaveTheScreenReadyToRecord() throws Exception {
		device();
		Intent intent = new Intent().putExtra("path", RuntimeEnvironment.getApplication().getFilesDir().getPath());
		ActivityController<NativeCameraVideo> c = Robolectric.buildActivity(NativeCameraVideo.class, intent).setup();
		NativeCameraVideo rec = c.get();
		rec.surfaceCreated(rec.holder);
		// device() without arguments leaves camera 0 with no recording profile.
		TextView btn = (TextView) rec.findViewById(R.id.c_recode);
		// no recording profile on this device: the start fails
		btn.performClick();
		// A failed start must leave the button clickable; the check runs right after the click,
		// with no waiting.
		assertTrue(btn.isClickable());

		// The profile is added while the screen is already up, and the next start uses it.
		device(CamcorderProfile.QUALITY_LOW, 320, 240);
		click(rec, "停止录像");
		// onError is called directly with the recorder in use. The label is back to the start text
		// "开始录像" by the time it returns, so no waiting is needed.
		rec.onError(ReflectionHelpers.getField(ReflectionHelpers.getField(rec, "mediaRecorder"), "recorder"),
				MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		assertEquals("开始录像", btn.getText().toString());
		click(rec, "停止录像");
		// the screen is hidden: the recording ends and the camera is given back; it opens again on return
		Camera camera = rec.myCamera;
		rec.surfaceDestroyed(rec.holder);
		assertTrue(shadowOf(camera).isReleased());
		rec.surfaceCreated(rec.holder);
		// Recording again after surfaceCreated shows the camera was opened anew on return.
		click(rec, "停止录像");
		c.pause().stop().destroy();
	}
}
