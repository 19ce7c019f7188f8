package com.garrarex.tvlook.contact;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.garrarex.tvlook.global.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 读取本机通讯录
 */
public class Contacts {

	public static class Contact {
		public String name;
		public String phone;
	}

	public static List<Contact> getContact() {
		List<Contact> list = new ArrayList<Contact>();
		Cursor cursor = MyApplication.getContext().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.DISPLAY_NAME);
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			contact.name = cursor.getString(0);
			contact.phone = cursor.getString(1);
			list.add(contact);
		}
		cursor.close();
		return list;
	}
}
