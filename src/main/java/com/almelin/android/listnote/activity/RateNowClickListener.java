package com.almelin.android.listnote.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Sets the "dontshowagain" flag so the rating dialog never returns, then opens AppRater.marketUrl
 * with an ACTION_VIEW intent and closes the dialog. A null editor skips only the flag.
 */
final class RateNowClickListener implements View.OnClickListener {

	final SharedPreferences.Editor editor;

    final Context context;

    final Dialog dialog;

    RateNowClickListener(SharedPreferences.Editor editorIn, Context contextIn, Dialog dialogIn) {
		editor = editorIn;
        context = contextIn;
        dialog = dialogIn;
	}

	public void onClick(View v) {
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
            AppRater.marketUrl)));
		dialog.dismiss();
	}
}
