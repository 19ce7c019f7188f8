/*
 * Opens the cloud phone book (MenuContentActivity with activity=phonecall) for a user seeded on
 * the contacts server. It reads the eight cells as "name|tag" strings. Cell 0 is always the add
 * entry; registered numbers are tagged with the number and unregistered ones with ":notreg"
 * appended. Actions go through the entry's dialog followed by a main-looper idle, and results are
 * checked against the server's stored list.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.ui.MenuContentActivity;
import com.garrarex.utils.NetworkTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The cloud phone book, opened as the start screen opens it (activity=phonecall). */
public class PhoneBookTest extends StubServerTest {

	static final String BOOK = "http://contacts-service.example/phonebooks/phonebooks.php?cmd=";

	/**
	 * The eight cells of the page, in display order.
	 */
	static final int[] CELLS = { R.id.imageViewLayout1, R.id.imageViewLayout2, R.id.imageViewLayout3,
			R.id.imageViewLayout4, R.id.imageViewLayout5, R.id.imageViewLayout6, R.id.imageViewLayout7,
			R.id.imageViewLayout8 };

	/** A new logged-in user whose cloud phone book holds one registered and one unregistered number. */
	static String userWithBook() {
		String user = UserScreensTest.newPhone();
		NetworkTool.getContent(BOOK + "setcontacts&user=" + user + "&phones=13800000002,13900000009");
		GlobalInfo.getUserInfo().SetUserName(user);
		return user;
	}

	static MenuContentActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuContentActivity.class);
		return Robolectric.buildActivity(MenuContentActivity.class, intent.putExtra("activity", "phonecall")).setup().get();
	}

	/** What the page shows: "name|tag" of each entry. */
	static List<String> shown(MenuContentActivity a) {
		List<String> list = new ArrayList<String>();
		for (int id : CELLS) {
			ViewGroup cell = (ViewGroup) a.findViewById(id);
			if (cell.getChildCount() == 2)
				list.add(((TextView) cell.getChildAt(1)).getText() + "|" + ((ViewGroup) cell.getChildAt(0)).getChildAt(0).getTag());
		}
		return list;
	}

	/**
	 * Clicks the entry, presses the given dialog button, then idles the main looper so work posted
	 * by the click runs before the caller checks.
	 */
	static void click(MenuContentActivity a, int index, int button) {
		((ViewGroup) ((ViewGroup) a.findViewById(CELLS[index])).getChildAt(0)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Cell 0 is the add entry; its dialog's view is the EditText for the number.
	 */
	static void add(MenuContentActivity a, String phone) {
		((ViewGroup) ((ViewGroup) a.findViewById(CELLS[0])).getChildAt(0)).getChildAt(0).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(phone);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsWhoIsRegisteredAndInvitesTheOthers() throws Exception {
		userWithBook();
		MenuContentActivity a = open();
		waitFor(() -> shown(a).size() == 3);
		assertEquals("[添加联系人|addcontact, 13800000002|13800000002, 13900000009|13900000009:notreg]", shown(a).toString());
		// Entry 2 is the unregistered number; the positive button sends it an invitation.
		click(a, 2, AlertDialog.BUTTON_POSITIVE);
		assertEquals("邀请已经发出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsRefusesADuplicateAndDeletes() throws Exception {
		String user = userWithBook();
		MenuContentActivity a = open();
		waitFor(() -> shown(a).size() == 3);
		add(a, "13800000001");
		waitFor(() -> shown(a).size() == 4);
		assertEquals("操作已经完成", ShadowToast.getTextOfLatestToast());
		// The added number is appended to the end of the server's list.
		assertEquals("13800000002,13900000009,13800000001", NetworkTool.getContent(BOOK + "getcontacts&user=" + user));
		assertEquals("13800000001|13800000001", shown(a).get(3));

		// A number already in the book is refused, with a toast.
		add(a, "13900000009");
		assertEquals("号码已经存在哦~~", ShadowToast.getTextOfLatestToast());

		// The negative button on entry 1 deletes 13800000002, leaving the other two numbers in
		// order.
		click(a, 1, AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> shown(a).size() == 3);
		assertEquals("13900000009,13800000001", NetworkTool.getContent(BOOK + "getcontacts&user=" + user));
	}

	@Test
	public void deletingTheLastContactEmptiesTheBook() throws Exception {
		// Both kinds of entry as the only contact: deleting either must leave the server list
		// empty and only the add entry on the page.
		for (String phone : new String[] { "13900000009", "13800000002" }) { // unregistered, registered
			String user = UserScreensTest.newPhone();
			NetworkTool.getContent(BOOK + "setcontacts&user=" + user + "&phones=" + phone);
			GlobalInfo.getUserInfo().SetUserName(user);
			MenuContentActivity a = open();
			waitFor(() -> shown(a).size() == 2);
			click(a, 1, AlertDialog.BUTTON_NEGATIVE);
			waitFor(() -> shown(a).size() == 1);
			assertEquals("", NetworkTool.getContent(BOOK + "getcontacts&user=" + user));
		}
	}
}
