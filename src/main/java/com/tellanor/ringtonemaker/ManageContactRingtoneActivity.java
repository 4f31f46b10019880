/*
 * Lists every contact by display name and, on a tap, opens the system ringtone picker. The sound
 * picked there is written to that contact's custom ringtone. Between the tap and the picker's
 * answer the contact is held in mContactId, so the result always goes to the last contact tapped.
 */
package com.tellanor.ringtonemaker;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ManageContactRingtoneActivity extends ListActivity {
	private static final int REQUEST_PICK_RINGTONE = 1;
	/**
	 * Id of the last tapped contact. The picker's result does not carry the id, so
	 * onActivityResult reads it from here.
	 */
	private long mContactId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
				new String[] {Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);
		startManagingCursor(cursor);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] {Contacts.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter uses the cursor's Contacts._ID column as the row id, so id is the contact's
		// own id.
		mContactId = id;
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		startActivityForResult(intent, REQUEST_PICK_RINGTONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or any other request code, leaves the contact unchanged.
		if (requestCode != REQUEST_PICK_RINGTONE || resultCode != RESULT_OK) {
			return;
		}
		Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		ContentValues values = new ContentValues();
		// A null pick, which the picker returns for silence, stores null rather than text.
		values.put(Contacts.CUSTOM_RINGTONE, picked == null ? null : picked.toString());
		getContentResolver().update(ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactId), values, null, null);
	}
}
