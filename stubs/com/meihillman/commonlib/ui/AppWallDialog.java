// Stand-in for the maker's app wall of its other apps (not to be had here): a plain dialog with
// one button that calls the listener.
package com.meihillman.commonlib.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AppWallDialog extends AlertDialog {
	public interface AppWallDialogButtonListener {
		void onAppWallDialogButtonClicked();
	}

	public AppWallDialog(Context context, AppWallDialogButtonListener listener) {
		super(context);
		setMessage("The maker's other apps.");
		setButton(BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onAppWallDialogButtonClicked();
			}
		});
	}
}
