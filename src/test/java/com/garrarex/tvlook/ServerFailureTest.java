/*
 * Opens the cloud, plaza, live and video info screens with every connection refused. It waits
 * until each has logged its failure and the media host has been refused. It then checks that
 * nothing was shown and that the empty-list toast never appeared. With the server restored,
 * pausing and resuming the cloud screen must load its list.
 */
package com.garrarex.tvlook;

import static com.garrarex.tvlook.CloudVideoTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.warehouse.VideoInfoActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** When the server can't be reached, the screens stay empty (no false "no videos"), and load once it is back. */
public class ServerFailureTest extends StubServerTest {

	@Test
	public void screensStayEmptyWhileTheServerIsDownAndLoadWhenItIsBack() throws Exception {
		serverDown();
		ActivityController<MenuContentActivity> cloud;
		MenuContentActivity plaza, live;
		VideoInfoActivity info;
		try {
			GlobalInfo.getUserInfo().SetUserName(CloudVideoTest.USER);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuContentActivity.class).putExtra("activity", "remote");
			cloud = Robolectric.buildActivity(MenuContentActivity.class, intent).setup();
			plaza = openMenu("guangchang");
			live = openMenu("realPublic");
			info = Robolectric.buildActivity(VideoInfoActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class).putExtra("id", 1)).setup().get();
			// The log tags and the refused host are the only signs that each load has failed;
			// asserting earlier would pass on screens that had simply not loaded yet.
			waitFor(() -> !ShadowLog.getLogsForTag("RemoteVideoAdapter").isEmpty() && !ShadowLog.getLogsForTag("WarehouseAdapter").isEmpty()
					&& ShadowLog.getLogsForTag("tvlook").size() >= 2 && refused.contains("media.example"));
		} finally {
			// Restored here, and not only by @After, so the resume below reaches the server; the
			// finally also covers a timeout in the wait.
			serverBack();
		}
		for (MenuContentActivity a : new MenuContentActivity[] { cloud.get(), plaza, live })
			assertEquals(0, ((ViewGroup) a.findViewById(R.id.linearLayout_menu)).getChildCount());
		// A refused connection must not be reported as an empty video list.
		assertFalse("没有视频哦。。。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) info.findViewById(R.id.lableName)).getText().toString());
		assertEquals(0, ((ViewGroup) info.findViewById(R.id.layoutcomment)).getChildCount());

		// Only the cloud screen is reopened; its onResume is what loads the list again.
		cloud.pause().resume(); // back on the screen with the server up: the list loads
		waitFor(() -> CloudVideoTest.menuButton(cloud.get(), "2024年04月") != null);
	}
}
