package com.rentevo.nexus2.live;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Reads the device's contacts for the portal's phonebook request.
 */
public class FriendDataManager {

	private static FriendDataManager _instance;
	private Context mContext;

	public static FriendDataManager shared(Context context) {
		if (_instance == null) {
			_instance = new FriendDataManager();
		}
		// The context is replaced on every call, so the query uses the latest caller's context.
		_instance.mContext = context;
		return _instance;
	}

	/** The contacts' phone numbers, separated by commas. */
	public String getPhonebookStringOnly() {
		StringBuilder numbers = new StringBuilder();
		// A contact with several numbers appears once for each number, because the query returns
		// one row per phone number.
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		// A null cursor gives an empty string.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (numbers.length() > 0) {
					numbers.append(',');
				}
				numbers.append(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers.toString();
	}
}
