/*
 * Exercises the dial screen against a phone unit that StartService brings online before each test.
 * Dial and history tests type a number, press dial, and read the resulting CallActivity intent
 * through called(). The address-book test registers AddressBook under the contacts authority so
 * that the screen's contact query reads rows inserted here. called() drains Robolectric's queue of
 * started activities, so each dial must be followed by exactly one called() before the next dial
 * that is checked.
 */
package com.garrarex.tvlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrarex.tvlook.application.StartService;
import com.garrarex.tvlook.global.GlobalInfo;
import com.garrarex.tvlook.global.MyPreference;
import com.garrarex.tvlook.phoneunit.CallActivity;
import com.garrarex.tvlook.phoneunit.DialActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The dial screen: dial history, the address book, and the call each dial starts. */
public class DialTest extends StubServerTest {

	/** The device address book: phone rows in SQLite, queried as the contacts provider is. */
	public static class AddressBook extends ContentProvider {
		/**
		 * In-memory database, since create(null) opens no file; it lives as long as this provider
		 * instance.
		 */
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Columns are named with the Phone constants so that a projection or selection the
			// activity builds for the contacts provider resolves to real columns here.
			db.execSQL("CREATE TABLE phone (" + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT)");
			return true;
		}

		/**
		 * The uri is ignored, so every query under the authority reads the one phone table, with
		 * the caller's projection, selection and sort order passed straight to SQLite.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("phone", projection, selection, args, null, null, order);
		}

		/**
		 * Returns the uri it was given rather than a per-row uri.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			db.insert("phone", null, values);
			return uri;
		}

		/**
		 * getType, delete and update are never exercised: they report no type and zero rows
		 * changed.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Credentials are stored before the service is started so that they are already present when
	 * it runs; the test then blocks until the phone unit's private bOnline flag turns true.
	 */
	@Before
	public void phoneUnitOnline() throws Exception {
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setUserName("13800000001");
		MyPreference.getInstance(RuntimeEnvironment.getApplication()).setPassword("123456");
		GlobalInfo.getUserInfo().SetUserName("13800000001");
		// 应用启动时由 StartService 让 PhoneUnit 上线
		Robolectric.buildService(StartService.class).create().startCommand(0, 0);
		waitFor(() -> ReflectionHelpers.<Boolean>getField(GlobalInfo.getPhu(), "bOnline"));
	}

	/** Waits for the call screen the dial opened, and returns whom it calls. */
	static String called() throws Exception {
		// One-element array because the lambda cannot assign a local variable.
		Intent[] call = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Pops every queued started activity and keeps the last one aimed at CallActivity;
			// other intents are discarded, so they cannot be read later.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (CallActivity.class.getName().equals(i.getComponent().getClassName()))
					call[0] = i;
			return call[0] != null;
		});
		// Every dial must come from the logged-in number and be an outgoing ("send") call.
		assertEquals("13800000001", call[0].getStringExtra("from"));
		assertEquals("send", call[0].getStringExtra("type"));
		return call[0].getStringExtra("to");
	}

	static void dial(DialActivity a, String number) {
		((EditText) a.findViewById(R.id.phonenum)).setText(number);
		a.findViewById(R.id.dialBtn).performClick();
	}

	@Test
	public void dialCallsAndKeepsHistoryNewestFirst() throws Exception {
		DialActivity a = Robolectric.setupActivity(DialActivity.class);
		dial(a, "13800000002");
		assertEquals("13800000002", called());
		// A seven-digit number: the history count of two below shows that it is neither recorded
		// nor left as the last call.
		dial(a, "1380000");
		// The call goes to the digits only (13900000009), but the history entry keeps the dashes
		// as typed.
		dial(a, "139-0000-0009");
		assertEquals("13900000009", called());

		// A second DialActivity still shows the history, so it outlives the first activity
		// instance.
		LinearLayout history = (LinearLayout) Robolectric.setupActivity(DialActivity.class).findViewById(R.id.historylist);
		assertEquals(2, history.getChildCount());
		// Newest first: each button label is the number, a newline, then more text.
		assertTrue(((Button) history.getChildAt(0)).getText().toString().startsWith("139-0000-0009\n"));
		assertTrue(((Button) history.getChildAt(1)).getText().toString().startsWith("13800000002\n"));
		// Clicking a history entry dials that number again.
		history.getChildAt(1).performClick();
		assertEquals("13800000002", called());
	}

	@Test
	public void loadsTheAddressBookAndCallsAContact() throws Exception {
		// Registering under ContactsContract.AUTHORITY makes Phone.CONTENT_URI resolve to
		// AddressBook.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		ContentValues row = new ContentValues();
		row.put(Phone.DISPLAY_NAME, "Zhang");
		// Spaces in the stored number; the call at the end expects 13800000002, so they are
		// stripped before dialling.
		row.put(Phone.NUMBER, "138 0000 0002");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
		// The same ContentValues is reused; put overwrites both keys, so the second insert is an
		// entirely new row.
		row.put(Phone.DISPLAY_NAME, "Chen");
		row.put(Phone.NUMBER, "13900000009");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);

		DialActivity a = Robolectric.setupActivity(DialActivity.class);
		a.findViewById(R.id.loadcontact).performClick();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.contactList);
		assertEquals(2, list.getChildCount());
		// The second inserted row is listed first, so the list is not in insertion order; with
		// these two names that matches sorting by display name.
		assertEquals("Chen\n13900000009", ((Button) list.getChildAt(0)).getText().toString());
		list.getChildAt(1).performClick();
		assertEquals("13800000002", called());
	}
}
