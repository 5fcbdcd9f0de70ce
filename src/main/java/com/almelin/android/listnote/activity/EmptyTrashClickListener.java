package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

import com.almelin.analytics.Analytics;

/**
 * Confirm handler for emptying the trash: records an analytics event first, then lets ManageTrash
 * remove the trashed notes.
 */
final class EmptyTrashClickListener implements DialogInterface.OnClickListener {

	final ManageTrash manageTrash;

	EmptyTrashClickListener(ManageTrash manageTrashIn) {
		manageTrash = manageTrashIn;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		/* User clicked Yes so do some stuff */
		Analytics.getInstance().trackUserAction("TrashEmpty");
		manageTrash.emptyTrash();
	}

}
