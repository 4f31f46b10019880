// Stand-in for the maker's common library dialog (not to be had here): a plain AlertDialog.
package com.meihillman.commonlib.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class MhmCustomDialog {
	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setMessage(int messageId) {
			super.setMessage(messageId);
			return this;
		}

		public Builder setEmphasizeType(int type) {
			return this;
		}
	}
}
