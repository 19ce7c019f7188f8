/*
 * Walks the video plaza, using CloudVideoTest's helpers to open menus, slots and camera screens.
 * Flow: category list, video info with comments, the player, and from there the record screen for
 * a comment, with commentto and creator passed along. A recorded comment goes through upload and
 * publish, then the creator gets a message. The last test checks that the record screen stays
 * usable after a failed cover write, a failed start, a trip to the background and a recorder
 * error.
 */
package com.garrarex.tvlook;

import static com.garrarex.tvlook.CloudVideoTest.menuButton;
import static com.garrarex.tvlook.CloudVideoTest.nextStarted;
import static com.garrarex.tvlook.CloudVideoTest.openMenu;
import static com.garrarex.tvlook.CloudVideoTest.slotTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.warehouse.PlayingActivity;
import com.garrarex.tvlook.warehouse.RecordPublishActivity;
import com.garrarex.tvlook.warehouse.VideoInfoActivity;
import com.garrarex.tvlook.warehouse.VideoRecordActivity;
import com.garrarex.utils.NetworkTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The video plaza: categories, a video with its comments, playing it, and a video comment. */
public class PlazaTest extends StubServerTest {

	@Test
	public void categoriesListVideosWhoseInfoShowsCommentsAndPlays() throws Exception {
		final MenuContentActivity menu = openMenu("guangchang");
		// Waits for both the category button and the first video's title before clicking a slot.
		waitFor(() -> menuButton(menu, "风景") != null && "西湖晨景".equals(slotTitle(menu, 0)));
		CloudVideoTest.clickSlot(menu, 0);

		final VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class,
				nextStarted(menu, VideoInfoActivity.class)).setup().get();
		final ViewGroup comments = (ViewGroup) info.findViewById(R.id.layoutcomment);
		// Comments load asynchronously after the screen is set up.
		waitFor(() -> comments.getChildCount() > 0);
		assertEquals("视频名称:西湖晨景", ((TextView) info.findViewById(R.id.lableName)).getText().toString());
		info.findViewById(R.id.videopic).performClick();

		Intent play = nextStarted(info, PlayingActivity.class);
		assertEquals("http://media.tvapp.example/videos/v1.mp4", play.getDataString());
		PlayingActivity player = Robolectric.buildActivity(PlayingActivity.class, play).setup().get();
		assertEquals("http://media.tvapp.example/videos/v1.mp4",
				shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView1)).getVideoURIString());
		// Commenting from the player passes the video's id as commentto and its uploader as
		// creator.
		player.findViewById(R.id.funBtn1).performClick();
		Intent record = nextStarted(player, VideoRecordActivity.class);
		assertEquals(1, record.getIntExtra("commentto", 0));
		assertEquals("13800000002", record.getStringExtra("creator"));
	}

	@Test
	public void videoCommentIsRecordedPublishedAndMessagesTheCreator() throws Exception {
		// The commenter is 13800000002, commenting on video 2 of 13800000001 named 周末做饭.
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setUserName("13800000002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
				.putExtra("commentto", 2).putExtra("creator", "13800000001").putExtra("rawName", "周末做饭");
		final VideoRecordActivity rec = CloudVideoTest.openCameraScreen(VideoRecordActivity.class, intent).get();
		Button record = (Button) rec.findViewById(R.id.c_recode);
		record.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("停止录像", record.getText().toString());
		// MediaRecorder writes nothing under Robolectric: put the clip where it would have written it
		String clip = rec.getAvailableRecordPath() + ReflectionHelpers.getField(rec, "fileName") + ".mp4";
		try (InputStream in = new URL("http://media.example/videos/sample_clip.mp4").openStream();
				FileOutputStream out = new FileOutputStream(clip)) {
			in.transferTo(out);
		}
		record.performClick();
		// A second stop while uploading must only show the wait toast.
		record.performClick(); // again before the upload is done
		assertEquals("正在上传您刚才录制的视频片断，请稍候...", ShadowToast.getTextOfLatestToast());
		// The record screen finishes once the upload is done, then it starts
		// RecordPublishActivity.
		waitFor(rec::isFinishing);
		RecordPublishActivity publish = Robolectric.buildActivity(RecordPublishActivity.class,
				nextStarted(rec, RecordPublishActivity.class)).setup().get();
		publish.findViewById(R.id.completeBtn).performClick();
		// the comment is listed under the video, and its creator has a message
		waitFor(() -> NetworkTool.getContent("http://appserver.example/warehouse/messagefun.php?cmd=getmessage&receiver=13800000001")
				.contains("对你发布的视频《周末做饭》发表了评论。"));
		// The comment appears under video 2 with the commenter as author.
		assertTrue(NetworkTool.getContent("http://tvlook.example/warehouse/videofun_wp.php?cmd=getbycommentto&comment_to=2")
				.contains("\"author\":\"13800000002\""));
	}

	@Test
	public void recordScreenLivesThroughAFailedCoverOrStartTheBackgroundAndARecorderError() throws Exception {
		ActivityController<VideoRecordActivity> screen = CloudVideoTest.openCameraScreen(VideoRecordActivity.class, null);
		VideoRecordActivity rec = screen.get();
		Button record = (Button) rec.findViewById(R.id.c_recode);
		File dir = new File(rec.getAvailableRecordPath());
		// The directory must be empty for delete to return true; with it gone the cover cannot be
		// written, yet the button stays clickable.
		assertTrue(dir.delete()); // the cover has nowhere to go
		record.performClick();
		assertTrue(record.isClickable());
		dir.mkdir();
		CloudVideoTest.failedStartTwice(rec);
		screen.destroy();

		// A fresh screen, so the background and recorder-error cases start from a clean recorder.
		screen = CloudVideoTest.openCameraScreen(VideoRecordActivity.class, null);
		CloudVideoTest.backgroundAndBack(screen.get());
		CloudVideoTest.recorderErrorAndRestart(screen.get());
		screen.destroy();
	}
}
