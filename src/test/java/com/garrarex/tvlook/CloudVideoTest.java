/*
 * Robolectric tests run against the stub server set up by StubServerTest and drive the screens
 * through their views. They cover the remote menu's month buttons and eight content slots, the
 * info screen's play and share buttons, the publish screen, and the camera screen's record button.
 * Static helpers find buttons by text, read slot titles, follow started intents and fake a back
 * camera with one profile. Asynchronous loading is awaited with waitFor and settle, and results
 * are checked in the UI and by querying the server with NetworkTool.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.remote.CameraVideo;
import com.garrarex.tvlook.remote.RemoteVideoInfoActivity;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.warehouse.RecordPublishActivity;
import com.garrarex.utils.NetworkTool;

import io.vov.vitamio.demo.VideoViewDemo;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Cloud videos: the user's list by month, a video's info screen, and recording a clip to the cloud. */
public class CloudVideoTest extends StubServerTest {

	/**
	 * Set in both GlobalInfo and MyPreference before a screen opens, and sent Base64-encoded in
	 * the cloud list query.
	 */
	static final String USER = "13800000001";

	/**
	 * The activity extra picks which content the menu screen loads. setup runs the activity
	 * through create, start and resume.
	 */
	static MenuContentActivity openMenu(String activity) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuContentActivity.class).putExtra("activity", activity);
		return Robolectric.buildActivity(MenuContentActivity.class, intent).setup().get();
	}

	/**
	 * Each menu child is cast to Button, so any other child type would throw. null for no match
	 * lets waitFor conditions keep polling until the buttons load.
	 */
	static Button menuButton(MenuContentActivity a, String title) {
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.linearLayout_menu);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (title.equals(((Button) menu.getChildAt(i)).getText().toString()))
				return (Button) menu.getChildAt(i);
		return null;
	}

	/** Title under the thumbnail in content slot i (0..7), or null when the slot is empty. */
	static String slotTitle(MenuContentActivity a, int i) {
		// A filled slot has the thumbnail container at child 0 and the title TextView at child 1.
		// Fewer than two children counts as empty.
		ViewGroup slot = (ViewGroup) a.findViewById(SLOTS[i]);
		return slot.getChildCount() < 2 ? null : ((TextView) slot.getChildAt(1)).getText().toString();
	}

	/**
	 * Clicks the first child of the slot's first child, the view that carries the slot's click
	 * handler.
	 */
	static void clickSlot(MenuContentActivity a, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(SLOTS[i])).getChildAt(0)).getChildAt(0).performClick();
	}

	/**
	 * Index 0..7 maps to layouts 1..8 in order, as used by slotTitle and clickSlot.
	 */
	static final int[] SLOTS = { R.id.imageViewLayout1, R.id.imageViewLayout2, R.id.imageViewLayout3, R.id.imageViewLayout4,
			R.id.imageViewLayout5, R.id.imageViewLayout6, R.id.imageViewLayout7, R.id.imageViewLayout8 };

	/**
	 * Consumes started intents in order and discards those of other classes along the way, so a
	 * later call cannot find them. Returns null once none are left.
	 */
	static Intent nextStarted(android.app.Activity a, Class<?> cls) {
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) != null)
			if (cls.getName().equals(next.getComponent().getClassName()))
				return next;
		return null;
	}

	/** A device with one back camera and a 320x240 recording profile; the screen's surface is created. */
	static <T extends android.app.Activity> ActivityController<T> openCameraScreen(Class<T> screen, Intent intent) {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// The 320 and 240 in the profile are the frame size that the test's preview frames match.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, 2, 2, 256000, 15, 320, 240, 3, 12200, 8000, 1));
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		SurfaceView surface = (SurfaceView) controller.get().findViewById(R.id.surfaceView1);
		// Robolectric's SurfaceView has no real surface, so the registered callbacks are called by
		// hand to run the screen's surfaceCreated as a device would.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		return controller;
	}

	@Test
	public void monthsListVideosWhoseInfoPlaysAndSharesToThePlaza() throws Exception {
		GlobalInfo.getUserInfo().SetUserName(USER);
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setUserName(USER);
		final MenuContentActivity menu = openMenu("remote");
		// Waits until both the month buttons and the first slot have loaded, then lets pending
		// work finish before clicking.
		waitFor(() -> menuButton(menu, "2024年04月") != null && slotTitle(menu, 0) != null);
		assertTrue(menuButton(menu, "2024年05月") != null);
		settle();
		menuButton(menu, "2024年04月").performClick();
		// Clicking a month reloads the slots, so the test waits until slot 0 shows that month's
		// first title.
		waitFor(() -> "云端视频一".equals(slotTitle(menu, 0)));
		clickSlot(menu, 0);

		Intent info = nextStarted(menu, RemoteVideoInfoActivity.class);
		// Robolectric does not launch started activities, so the captured intent is used to build
		// the info screen by hand.
		RemoteVideoInfoActivity screen = Robolectric.buildActivity(RemoteVideoInfoActivity.class, info).setup().get();
		assertEquals("客厅", ((TextView) screen.findViewById(R.id.infotxt)).getText().toString());
		screen.findViewById(R.id.videoinfo_play).performClick();
		// Play must start the player with the video's address as the intent data.
		assertEquals("http://media.tvapp.example/videos/c1.mp4", nextStarted(screen, VideoViewDemo.class).getDataString());
		screen.findViewById(R.id.videoinfo_share).performClick();

		final RecordPublishActivity publish = Robolectric.buildActivity(RecordPublishActivity.class,
				nextStarted(screen, RecordPublishActivity.class)).setup().get();
		final RadioGroup categories = (RadioGroup) publish.findViewById(R.id.categorySelect);
		// Categories load asynchronously. The test waits for all three, picks the second, names
		// the clip and completes.
		waitFor(() -> categories.getChildCount() == 3);
		((RadioButton) categories.getChildAt(1)).performClick();
		((TextView) publish.findViewById(R.id.videoname)).setText("分享的客厅");
		publish.findViewById(R.id.completeBtn).performClick();
		// Publishing is asynchronous, so the test polls the server until the category 2 list
		// contains the new name. After that, the publish screen must be finishing.
		waitFor(() -> NetworkTool.getContent("http://tvlook.example/warehouse/videofun_wp.php?cmd=getbycategory&category=2")
				.contains("分享的客厅"));
		assertTrue(publish.isFinishing());
	}

	@Test
	public void recordedClipIsUploadedAndListedInTheCloud() throws Exception {
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setUserName(USER);
		ActivityController<CameraVideo> screen = openCameraScreen(CameraVideo.class, null);
		CameraVideo camera = screen.get();

		camera.findViewById(R.id.c_changecodec).performClick(); // software codec: frames -> H.264 -> MP4
		Button record = (Button) camera.findViewById(R.id.c_recode);
		record.performClick();
		// Runs the posted UI work so the button's text has changed before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("停止录像", record.getText().toString());
		// The private camera field is read by reflection so that preview frames can be fed to it.
		Camera cam = ReflectionHelpers.getField(camera, "myCamera");
		// A 4:2:0 frame is 76800 luma bytes plus 38400 chroma bytes, 115200 in all. Only luma is
		// written, and the chroma stays zero.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		for (int i = 0; i < 30; i++) {
			for (int p = 0; p < 320 * 240; p++)
				frame[p] = (byte) ((p % 320 + i * 4) & 0xff);
			shadowOf(cam).invokePreviewCallback(frame);
		}
		record.performClick();
		// The dialog appears only after the upload has finished.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String toast = ShadowToast.getTextOfLatestToast(); // 视频<name>上传成功，...
		// The clip name is the text after the first two characters, up to the success marker.
		String name = toast.substring(2, toast.indexOf("上传成功"));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the info screen for the new clip. Its videourl extra is the
		// uploaded address.
		String vodurl = nextStarted(camera, RemoteVideoInfoActivity.class).getStringExtra("videourl");

		// the clip is in the user's cloud list, and it is an MP4 of the frames
		JSONArray list = new JSONObject(NetworkTool.getContent("http://video-host.example/warehouse/videofun_wp.php?cmd=getbycategory&category=16&w="
				+ Base64.getEncoder().encodeToString(USER.getBytes()))).getJSONArray("data");
		// Scans the server's list for the clip by name. If the name is listed more than once, the
		// last entry wins.
		String listed = null;
		for (int i = 0; i < list.length(); i++)
			if (name.equals(list.getJSONObject(i).getString("name")))
				listed = list.getJSONObject(i).getString("vodurl");
		assertEquals(vodurl, listed);
		String mp4 = NetworkTool.getContent(vodurl);
		// The body is read as UTF-8 text. The box names are ASCII bytes, so contains finds them
		// even though the file is binary.
		assertTrue(mp4.contains("ftyp") && mp4.contains("avc1"));
		camera.findViewById(R.id.c_changecodec).performClick(); // hardware codec: no empty MP4 left open
		record.performClick(); // and a second clip can be started
		// The second click must put the button back in its recording state.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("停止录像", record.getText().toString());
		screen.destroy(); // the record button's state is static: leave the screen as the user would
	}

	static MediaRecorder recorder(android.app.Activity screen) {
		// Two reflective hops: the screen's mediaRecorder field, then that object's recorder field
		// holding the MediaRecorder.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mediaRecorder"), "recorder");
	}

	/** Recording is started, the recorder reports an error, and recording is started again. */
	static void recorderErrorAndRestart(android.app.Activity screen) {
		Button record = (Button) screen.findViewById(R.id.c_recode);
		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaRecorder failed = recorder(screen);
		// Fires the error listener the screen registered, as the platform would. Without one
		// registered this line throws.
		shadowOf(failed).getErrorListener().onError(failed, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开始录像", record.getText().toString());
		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("停止录像", record.getText().toString());
		// A restart must build a new MediaRecorder instead of reusing the failed one.
		assertNotSame(failed, recorder(screen));
	}

	/** Recording cannot start (no profile), and the record button is there to try again. */
	static void failedStartTwice(android.app.Activity screen) {
		Button record = (Button) screen.findViewById(R.id.c_recode);
		// Removes every profile, so each start attempt finds none.
		ShadowCamcorderProfile.reset();
		record.performClick();
		// After the first failure the button can still be clicked, and the second attempt must
		// show the start-failed toast.
		assertTrue(record.isClickable());
		record.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("开始录像失败"));
	}

	/** To the background and back: the camera is let go with the surface and taken again. */
	static void backgroundAndBack(android.app.Activity screen) {
		SurfaceHolder holder = ((SurfaceView) screen.findViewById(R.id.surfaceView1)).getHolder();
		// The activity itself is the surface callback, so destroy and create are driven directly
		// on it.
		SurfaceHolder.Callback cb = (SurfaceHolder.Callback) screen;
		Camera held = ReflectionHelpers.getField(screen, "myCamera");
		cb.surfaceDestroyed(holder);
		// Losing the surface must release the camera it held.
		assertTrue(shadowOf(held).isReleased());
		cb.surfaceCreated(holder);
		cb.surfaceChanged(holder, 0, 640, 480);
		// After the surface comes back, a camera is taken again and previewing.
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(screen, "myCamera")).isPreviewing());
	}

	@Test
	public void cameraScreenLivesThroughNoCameraTheBackgroundAFailedStartAndARecorderError() throws Exception {
		// Built without openCameraScreen, so no camera is registered at all. This phase passes as
		// long as the surface calls below do not throw.
		CameraVideo none = Robolectric.buildActivity(CameraVideo.class).setup().get(); // no camera at all
		SurfaceHolder holder = ((SurfaceView) none.findViewById(R.id.surfaceView1)).getHolder();
		none.surfaceCreated(holder);
		none.surfaceChanged(holder, 0, 640, 480);

		// failedStartTwice has reset the profiles, and openCameraScreen adds them back for the
		// next phase. Each phase uses a fresh screen.
		ActivityController<CameraVideo> screen = openCameraScreen(CameraVideo.class, null);
		failedStartTwice(screen.get());
		screen.destroy();

		screen = openCameraScreen(CameraVideo.class, null);
		backgroundAndBack(screen.get());
		recorderErrorAndRestart(screen.get());
		screen.destroy();
	}
}
