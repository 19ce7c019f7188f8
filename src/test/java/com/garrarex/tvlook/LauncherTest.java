package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garrarex.tvlook.ui.IndexActivity;
import com.garrarex.tvlook.ui.MenuContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends StubServerTest {

	@Test
	public void guestSeesEntriesThatOpenTheirScreens() {
		IndexActivity activity = Robolectric.setupActivity(IndexActivity.class);
		assertEquals("游客,请登录", ((TextView) activity.findViewById(R.id.userinfo)).getText().toString());
		activity.findViewById(R.id.ImageButton1).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null && !MenuContentActivity.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(activity).getNextStartedActivity();
		assertEquals("remote", next.getStringExtra("activity"));
	}
}
