/*
 * Each test fills in the phone and password fields through submit, which clears the toast record,
 * clicks, and waits for a toast. It then checks the toast text, whether the screen finishes, and
 * what MyPreference and GlobalInfo keep. Registrations are cross-checked by requesting the
 * checkuser page directly with NetworkTool.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.ui.LoginActivity;
import com.garrarex.tvlook.ui.RegisterActivity;
import com.garrarex.utils.NetworkTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login, find password and register, each from its screen. */
public class UserScreensTest extends StubServerTest {

	/** Types phone and password into the screen and clicks the button; returns once a toast shows. */
	static void submit(Activity a, String phone, String pwd, int button) throws Exception {
		((EditText) a.findViewById(R.id.phone)).setText(phone);
		((EditText) a.findViewById(R.id.password)).setText(pwd);
		// Cleared so the wait below sees only this click's toast, not one left by an earlier
		// submit on the same screen.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// Returns on the first toast; callers read the latest one, so a screen that shows two
		// toasts is judged by its last.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	static String newPhone() {
		// Example: nanoTime 123456789012345 / 1000 = 123456789012, and % 100000000 = 56789012,
		// giving "13756789012"; %08d pads small values such as 42 to "00000042", keeping 11
		// digits.
		return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
	}

	@Test
	public void goodPasswordLogsInAndKeepsTheUser() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		submit(a, "13800000002", "123456", R.id.enter);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// A good login keeps the number as both user and login name, the password, and the user in
		// GlobalInfo.
		MyPreference pref = MyPreference.getInstance(a);
		assertEquals("13800000002", pref.getUserName());
		assertEquals("13800000002", pref.getLoginName());
		assertEquals("123456", pref.getPassword());
		assertEquals("13800000002", GlobalInfo.getUserInfo().GetUserName());
	}

	@Test
	public void wrongPasswordIsToldAndNothingKept() throws Exception {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		submit(a, "13800000001", "654321", R.id.enter);
		assertEquals("登录失败，提示信息为:用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// Nothing is stored, so the app stays logged out.
		assertNull(MyPreference.getInstance(a).getUserName());
	}

	@Test
	public void findPasswordTellsWhereItGoes() {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) a.findViewById(R.id.phone)).setText("13800000001");
		// Read right after the click with no wait, so this toast is shown during the click itself.
		a.findViewById(R.id.findpassword).performClick();
		assertEquals("密码将发送到您的手机,请注意查收", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newUserRegistersAndCanLogIn() throws Exception {
		String phone = newPhone();
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		// The space and & check that the password reaches the server intact: the check below sends
		// it form-encoded, with space as + and & as %26.
		submit(a, phone, "pw 1&2", R.id.register);
		assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertTrue(NetworkTool.getContent("http://appserver.example/checkuser.php?u=" + phone + "&p=pw+1%262").contains("ok"));
		submit(Robolectric.setupActivity(LoginActivity.class), phone, "pw 1&2", R.id.enter);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReplyThatIsNotTheServersIsToldAndRegisteringGoesOn() throws Exception {
		String phone = newPhone();
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		// Swapped only after setup, so the portal answers just the register request.
		serverAnswersAPage();
		submit(a, phone, "pw1", R.id.register);
		assertEquals("注册失败，提示信息为:服务器应答错误", ShadowToast.getTextOfLatestToast());
		// The same screen is used again: a failed attempt leaves it able to register.
		serverBack();
		submit(a, phone, "pw1", R.id.register);
		assertEquals("注册成功,请登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongNumberAndExistingUserAreRefused() throws Exception {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		// A number the screen rejects gets its own toast, and the next submit still works on the
		// same screen.
		submit(a, "12800000001", "pw1", R.id.register);
		assertEquals("手机号码填写错误,请重新输入...", ShadowToast.getTextOfLatestToast());
		submit(a, "13800000001", "pw1", R.id.register);
		assertEquals("注册失败，提示信息为:用户已经存在", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The existing user's password is unchanged by the refused registration.
		assertTrue(NetworkTool.getContent("http://appserver.example/checkuser.php?u=13800000001&p=123456").contains("ok"));
	}
}
