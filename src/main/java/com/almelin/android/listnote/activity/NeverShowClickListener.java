package com.almelin.android.listnote.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Sets the "dontshowagain" flag, so AppRater returns at once on later calls, and closes the
 * dialog. A null editor skips the flag but still dismisses.
 */
final class NeverShowClickListener implements View.OnClickListener {

	final SharedPreferences.Editor editor;

	final Dialog dialog;

	NeverShowClickListener(SharedPreferences.Editor editorIn, Dialog dialogIn) {
		editor = editorIn;
        dialog = dialogIn;
	}

	public void onClick(View v) {
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
}
