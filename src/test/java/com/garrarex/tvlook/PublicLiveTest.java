/*
 * Drives the public live menu from channel buttons to playback. openMenu brings the screen up and
 * waitFor lets its background loads land. A slot click then starts VideoViewDemo, whose recorded
 * intent is built into a real activity so its shadowed VideoView can be checked. A second test
 * starts the demo without an intent to see its own clip.
 */
package com.garrarex.tvlook;

import static com.garrarex.tvlook.CloudVideoTest.menuButton;
import static com.garrarex.tvlook.CloudVideoTest.nextStarted;
import static com.garrarex.tvlook.CloudVideoTest.openMenu;
import static com.garrarex.tvlook.CloudVideoTest.slotTitle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.garrarex.tvlook.ui.MenuContentActivity;

import io.vov.vitamio.demo.VideoViewDemo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** Public live video from the video square, and the Vitamio demo player it plays in. */
public class PublicLiveTest extends StubServerTest {

	@Test
	public void channelsListVideosAndAClickPlaysIt() throws Exception {
		final MenuContentActivity menu = openMenu("realPublic");
		// The first slot's title is waited on with the button, so the channel click lands on a
		// menu that has finished filling in.
		waitFor(() -> menuButton(menu, "宠物") != null && "海边".equals(slotTitle(menu, 0)));
		settle();
		menuButton(menu, "宠物").performClick();
		waitFor(() -> "小猫".equals(slotTitle(menu, 0)));
		CloudVideoTest.clickSlot(menu, 0);

		Intent play = nextStarted(menu, VideoViewDemo.class); // EvizRealPlayActivity.playVideo is the demo's
		// Robolectric only records the started intent, so the player is built from it here for its
		// views to exist.
		VideoViewDemo player = Robolectric.buildActivity(VideoViewDemo.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.surface_view));
		assertEquals("http://media.example/videos/s4.mp4", video.getVideoURIString());
		// START shows the view was told to play, not merely given the URI.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void demoPlaysItsDefaultClip() {
		VideoViewDemo demo = Robolectric.buildActivity(VideoViewDemo.class).setup().get();
		VideoView video = (VideoView) demo.findViewById(R.id.surface_view);
		assertEquals("http://media.example/videos/sample_clip.mp4", shadowOf(video).getVideoPath());
	}
}
