/*
 * Checks the message center against messages posted to the server for a fresh user: the listing
 * and its text, opening a linked video, marking all as read and deleting all. The server's stored
 * state is read back through held() after each action, because the activity updates it
 * asynchronously. A name with messages waiting must still see an empty list in the guest test.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.warehouse.MessageCenterActivity;
import com.garrarex.tvlook.warehouse.VideoInfoActivity;
import com.garrarex.utils.NetworkTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The message center of the logged-in user, against the messages the server holds. */
public class MessageCenterTest extends StubServerTest {

	static final String MSG = "http://appserver.example/warehouse/messagefun.php?cmd=";

	/** A new user with two unread messages from 13800000001: "plain", then "linked" (to video 1). */
	static String userWithMessages() {
		String user = UserScreensTest.newPhone();
		NetworkTool.getContent(MSG + "add&msg=plain&vid=0&sender=13800000001&receiver=" + user);
		NetworkTool.getContent(MSG + "add&msg=linked&vid=1&sender=13800000001&receiver=" + user);
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setUserName(user);
		return user;
	}

	/**
	 * Server-side messages for the user, taken from the response's "data" array.
	 */
	static JSONArray held(String user) throws Exception {
		return new JSONObject(NetworkTool.getContent(MSG + "getmessage&receiver=" + user)).getJSONArray("data");
	}

	/**
	 * Builds the row view from the adapter with no convertView and reads its msg text.
	 */
	static TextView item(ListView lv, int i) {
		return (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.msg);
	}

	@Test
	public void listsMessagesAndOpensTheLinkedVideo() throws Exception {
		String user = userWithMessages();
		MessageCenterActivity a = Robolectric.setupActivity(MessageCenterActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Row 0 is "linked", the later message, so the list shows the newest first.
		TextView linked = item(lv, 0);
		assertTrue(linked.getText().toString().startsWith("发送者:13800000001"));
		assertTrue(linked.getText().toString().endsWith("内容:linked\n点击查看关联视频。"));
		assertTrue(item(lv, 1).getText().toString().endsWith("内容:plain\n"));

		// Opening a linked message starts VideoInfoActivity with the message's vid as id.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", 0));
		// Opening one message marks only that message read on the server; the other stays "0".
		waitFor(() -> "1".equals(held(user).getJSONObject(0).getString("bread")));
		assertEquals("0", held(user).getJSONObject(1).getString("bread"));
	}

	@Test
	public void marksAllReadThenDeletesAll() throws Exception {
		String user = userWithMessages();
		MessageCenterActivity a = Robolectric.setupActivity(MessageCenterActivity.class);
		ListView before = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> before.getAdapter().getCount() == 2);
		a.findViewById(R.id.sethadread).performClick();
		// 完成后界面重新载入（新的列表）
		waitFor(() -> a.findViewById(R.id.listview) != before);
		assertEquals("1", held(user).getJSONObject(0).getString("bread"));
		assertEquals("1", held(user).getJSONObject(1).getString("bread"));
		ListView read = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> read.getAdapter().getCount() == 2);

		a.findViewById(R.id.dellall).performClick();
		waitFor(() -> a.findViewById(R.id.listview) != read);
		assertEquals(0, held(user).length());
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void guestSeesNone() throws Exception {
		// Even with a message stored for "123456", the list stays empty for that name.
		NetworkTool.getContent(MSG + "add&msg=toguest&vid=0&sender=13800000001&receiver=123456");
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setUserName("123456");
		MessageCenterActivity a = Robolectric.setupActivity(MessageCenterActivity.class);
		settle();
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
