/*
 * Checks how the user screens fail when every connection is refused. serverDown comes before each
 * screen acts. The assertions then read the toast, whether the screen finishes, and what was
 * stored or listed.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.ui.LoginActivity;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.tvlook.ui.RegisterActivity;
import com.garrarex.tvlook.warehouse.MessageCenterActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the user screens do when the server stops answering. */
public class ServerDownTest extends StubServerTest {

	@Test
	public void loginAndRegisterTellOfTheNetworkError() throws Exception {
		serverDown();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		UserScreensTest.submit(login, "13800000001", "123456", R.id.enter);
		assertEquals("登录失败，提示信息为:网络连接错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No user name is kept, so a failed login leaves the app logged out.
		assertNull(MyPreference.getInstance(login).getUserName());

		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		UserScreensTest.submit(register, UserScreensTest.newPhone(), "pw1", R.id.register);
		assertEquals("注册失败，提示信息为:网络连接错误", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isFinishing());
	}

	@Test
	public void messagesAndPhoneBookStayEmpty() throws Exception {
		// The user, messages and phone book are set up while the server still answers, so only the
		// screens' own loads meet refused connections.
		MessageCenterTest.userWithMessages();
		PhoneBookTest.userWithBook();
		serverDown();
		MessageCenterActivity messages = Robolectric.setupActivity(MessageCenterActivity.class);
		MenuContentActivity book = PhoneBookTest.open();
		// Both screens load in the background with nothing visible to wait on, so settle gives the
		// failures time to post before the counts are read.
		settle();
		assertEquals(0, ((ListView) messages.findViewById(R.id.listview)).getAdapter().getCount());
		assertTrue(ShadowToast.showedToast("获取消息失败"));
		assertEquals(0, PhoneBookTest.shown(book).size());
	}
}
