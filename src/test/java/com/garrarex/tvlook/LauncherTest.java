/*
 * Opens the launcher as a guest, checks the guest label and that StartService was started, then
 * clicks each of nine entries. It checks that each click starts the expected screen.
 * getNextStartedActivity pops one intent per click, so checking right after each click pairs every
 * button with its own intent.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.phoneunit.DialActivity;
import com.garrarex.tvlook.ui.IndexActivity;
import com.garrarex.tvlook.ui.LoginActivity;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.warehouse.MessageCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends StubServerTest {

	@Test
	public void guestSeesEntriesThatOpenTheirScreens() {
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		assertEquals("游客,请登录", ((TextView) activity.findViewById(R.id.userinfo)).getText().toString());
		assertEquals(StartService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

		String[] menus = { "remote", "local", "realvideo", "realPublic", "guangchang", "phonecall" };
		// Nine buttons: the first six open MenuContentActivity with the matching menus name, and
		// the last three map by index to others.
		int[] ids = { R.id.ImageButton1, R.id.ImageButton2, R.id.ImageButton3, R.id.ImageButton4, R.id.ImageButton5,
				R.id.ImageButton6, R.id.ImageButton7, R.id.ImageButton8, R.id.login };
		Class<?>[] others = { DialActivity.class, MessageCenterActivity.class, LoginActivity.class };
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (i < menus.length) {
				assertEquals(MenuContentActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(menus[i], next.getStringExtra("activity"));
			} else {
				// Offset into others, for example i = 7 gives 7 - 6 = 1, which is
				// MessageCenterActivity.
				assertEquals(others[i - menus.length].getName(), next.getComponent().getClassName());
			}
		}
	}
}
