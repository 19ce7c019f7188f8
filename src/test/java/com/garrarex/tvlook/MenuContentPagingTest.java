/*
 * Seeds a user with 17 videos and walks MenuContentActivity's pages with next and prev, checking
 * the "共N个视频  page/pages页" label and which of the two buttons is visible. An empty category must
 * show a toast, no videos, no label and no buttons. Video slots are read through CloudVideoTest's
 * helpers.
 */
package com.garrarex.tvlook;

import static com.garrarex.tvlook.CloudVideoTest.menuButton;
import static com.garrarex.tvlook.CloudVideoTest.openMenu;
import static com.garrarex.tvlook.CloudVideoTest.slotTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.utils.NetworkTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** MenuContentActivity's paging: 8 videos a page, page count rounded up, prev/next only where a page exists. */
public class MenuContentPagingTest extends StubServerTest {

	/**
	 * Returns null when the label is hidden, so a hidden label and a visible label are compared
	 * through one value.
	 */
	static String pageInfo(MenuContentActivity a) {
		TextView info = (TextView) a.findViewById(R.id.pageinfoId);
		return info.getVisibility() == View.VISIBLE ? info.getText().toString() : null;
	}

	static void assertPage(MenuContentActivity a, String info, boolean prev, boolean next) {
		assertEquals(info, pageInfo(a));
		assertEquals(prev, a.findViewById(R.id.buttonPre).getVisibility() == View.VISIBLE);
		assertEquals(next, a.findViewById(R.id.buttonNext).getVisibility() == View.VISIBLE);
	}

	@Test
	public void seventeenVideosMakeThreePagesWalkedByNextAndPrev() throws Exception {
		String user = "13700000017";
		// Adds p1..p17 to category 16 under one creator, so the list holds exactly these 17.
		for (int i = 1; i <= 17; i++)
			NetworkTool.getContent("http://appserver.example/warehouse/videofun_wp.php?cmd=add&name=p" + i
					+ "&picurl=http://media.tvapp.example/image/p.jpg&vodurl=http://media.tvapp.example/videos/p.mp4"
					+ "&category=16&comment_to=0&creator=" + user);
		GlobalInfo.getUserInfo().SetUserName(user);
		final MenuContentActivity a = openMenu("remote");
		waitFor(() -> pageInfo(a) != null);
		// 17 videos at 8 per page: 8 + 8 + 1 gives 3 pages, with no prev on the first.
		assertPage(a, "共17个视频  1/3页", false, true);
		// Newest first: page 1 holds p17..p10, so slot 7 is p10; page 2 holds p9..p2 and page 3
		// holds only p1.
		assertEquals("p10", slotTitle(a, 7));
		a.findViewById(R.id.buttonNext).performClick();
		assertPage(a, "共17个视频  2/3页", true, true);
		a.findViewById(R.id.buttonNext).performClick();
		assertPage(a, "共17个视频  3/3页", true, false);
		assertEquals("p1", slotTitle(a, 0));
		// Slots after the last video on a page are left empty.
		assertNull(slotTitle(a, 1));
		a.findViewById(R.id.buttonPre).performClick();
		assertPage(a, "共17个视频  2/3页", true, true);
		assertEquals("p9", slotTitle(a, 0));
	}

	@Test
	public void anEmptyCategorySaysThereAreNoVideos() throws Exception {
		final MenuContentActivity a = openMenu("guangchang");
		// The categories and the first category's videos must be loaded before switching category,
		// so that the later check sees the switch.
		waitFor(() -> menuButton(a, "搞笑") != null && slotTitle(a, 0) != null);
		settle();
		menuButton(a, "搞笑").performClick();
		waitFor(() -> "没有视频哦。。。".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(slotTitle(a, 0));
		assertPage(a, null, false, false);
	}
}
