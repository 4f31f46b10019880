/*
 * Lists the audio on external storage, showing the title with the artist beneath, and makes the
 * tapped track the device's default phone ringtone. Each tap first checks whether the app may
 * write system settings. If it may not, the app's page for that permission is opened and nothing
 * is set, so the user must tap again after granting it.
 */
package com.tellanor.ringtonemaker;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class RingtoneSelectActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] {Media._ID, Media.TITLE, Media.ARTIST},
				null, null, Media.TITLE);
		startManagingCursor(cursor);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] {Media.TITLE, Media.ARTIST},
				new int[] {android.R.id.text1, android.R.id.text2}, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (!Settings.System.canWrite(this)) {
			startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
				ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id));
		Toast.makeText(this, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
	}
}
