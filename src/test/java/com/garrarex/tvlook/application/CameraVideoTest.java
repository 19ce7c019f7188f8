/*
 * Drives CameraVideo as a video-capture activity. The ShadowCamera list and ShadowCamcorderProfile
 * table define what the device offers, and the surface callback is called by hand to open the
 * camera. The switch-camera, flash, record and done buttons are then clicked. The shadow
 * MediaRecorder writes nothing, so each test writes bytes to the recorder's output path itself. It
 * then checks that the result intent points at the file named by the caller's EXTRA_OUTPUT.
 */
package com.garrarex.tvlook.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.garrarex.tvlook.R;
import com.garrarex.tvlook.StubServerTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public class CameraVideoTest extends StubServerTest {

	/**
	 * Only the size differs between the calls; the tests read the width back from the recorder to
	 * tell which camera's profile was used.
	 */
	static void profile(int camera, int quality, int width, int height) {
		ShadowCamcorderProfile.addProfile(camera, quality, ShadowCamcorderProfile.createProfile(30, quality,
				MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, width, height,
				MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
	}

	@Test
	public void lastClipIsHandedBackFromTheCallersFolder() throws Exception {
		// Camera and profile tables are static, so they are rebuilt to keep earlier tests' entries
		// out.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		ShadowCamcorderProfile.reset();
		profile(0, CamcorderProfile.QUALITY_480P, 720, 480);
		// the second camera records with its own profile
		profile(1, CamcorderProfile.QUALITY_LOW, 320, 240);
		// Flash modes are set on camera 1's parameters before the screen opens it; the flash
		// button below switches between these two.
		Camera second = Camera.open(1);
		shadowOf(second.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		second.release();
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
		dir.mkdirs();
		// EXTRA_OUTPUT names a folder here, and the returned clip is expected inside it.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dir));
		ActivityController<CameraVideo> c = Robolectric.buildActivity(CameraVideo.class, intent).setup();
		CameraVideo cam = c.get();
		// Robolectric never calls the surface callback, so it is called here to open the camera
		// and start the preview.
		cam.surfaceCreated(cam.holder);

		// The switch button is shown because two cameras are listed.
		assertEquals(View.VISIBLE, cam.findViewById(R.id.c_changecamera).getVisibility());
		cam.findViewById(R.id.c_changecamera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		cam.findViewById(R.id.flash_switch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.myCamera.getParameters().getFlashMode());
		// Two clips are recorded in a row; the result must be the second, the last one made.
		for (String clip : new String[] { "first", "second" }) {
			cam.findViewById(R.id.recbtn).performClick();
			MediaRecorder recorder = ReflectionHelpers.getField(cam, "mediaRecorder");
			assertEquals(cam.myCamera, shadowOf(recorder).getCamera());
			// 320 shows the recorder took camera 1's QUALITY_LOW profile, not camera 0's 720-wide
			// one.
			assertEquals(320, shadowOf(recorder).getVideoWidth());
			// the device's encoder writes the clip where the screen told MediaRecorder to
			Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), clip.getBytes());
			cam.findViewById(R.id.recbtn).performClick();
		}
		cam.findViewById(R.id.flash_switch).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.myCamera.getParameters().getFlashMode());

		cam.findViewById(R.id.recoverbtn).performClick();
		// Runs what the done button posted, so the finish and the result are in place.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cam.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
		File clip = new File(shadowOf(cam).getResultIntent().getData().getPath());
		assertEquals(dir, clip.getParentFile());
		assertEquals("second", new String(Files.readAllBytes(clip.toPath())));
		c.pause().stop().destroy();
	}

	@Test
	public void failedStartErrorAndHidingLeaveTheScreenReadyAndClipGoesToCallersFile() throws Exception {
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.reset();
		File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		ActivityController<CameraVideo> c = Robolectric.buildActivity(CameraVideo.class, intent).setup();
		CameraVideo cam = c.get();
		cam.surfaceCreated(cam.holder);
		View rec = cam.findViewById(R.id.recbtn);
		// no recording profile on this device: the start fails
		rec.performClick();
		// A failed start leaves the screen not recording and the preview running, ready for
		// another try.
		assertFalse(cam.bRecording);
		assertTrue(shadowOf(cam.myCamera).isPreviewing());

		profile(0, CamcorderProfile.QUALITY_LOW, 320, 240);
		rec.performClick();
		// The error is delivered by hand as MediaRecorder would; the next click must start a fresh
		// recording.
		cam.onError(ReflectionHelpers.getField(cam, "mediaRecorder"), MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		rec.performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(cam, "mediaRecorder");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), "clip".getBytes());

		// the screen is hidden: the recording ends and the camera is given back; it opens again on return
		Camera camera = cam.myCamera;
		cam.surfaceDestroyed(cam.holder);
		// Hiding the surface releases the recorder and gives the camera back; surfaceCreated below
		// opens a new one.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertTrue(shadowOf(camera).isReleased());
		cam.surfaceCreated(cam.holder);
		assertFalse(shadowOf(cam.myCamera).isReleased());
		cam.findViewById(R.id.recoverbtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The result is exactly the caller's file, holding what was recorded before the screen was
		// hidden.
		assertEquals(out.getPath(), shadowOf(cam).getResultIntent().getData().getPath());
		assertEquals("clip", new String(Files.readAllBytes(out.toPath())));
		c.pause().stop().destroy();
	}
}
