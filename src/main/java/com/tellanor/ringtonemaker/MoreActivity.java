/*
 * Shows the app wall dialog as soon as the screen is created, and finishes when the dialog's
 * button reports back through the listener.
 */
package com.tellanor.ringtonemaker;

import android.app.Activity;
import android.os.Bundle;

import com.meihillman.commonlib.ui.AppWallDialog;

public class MoreActivity extends Activity implements AppWallDialog.AppWallDialogButtonListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AppWallDialog(this, this).show();
	}

	@Override
	public void onAppWallDialogButtonClicked() {
		finish();
	}
}
