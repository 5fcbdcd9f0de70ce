/*
 * Callback that passes each result string straight to the editor's restoreAndInsert.
 */
package com.almelin.android.listnote.activity;

import com.almelin.android.listnote.ResultCallback;

final class EditNoteFullTextListener implements ResultCallback {

	final EditNoteFull editNoteFull;

	EditNoteFullTextListener(EditNoteFull editNoteFullIn) {
		editNoteFull = editNoteFullIn;
	}

	public final void onResult(String result) {
		editNoteFull.restoreAndInsert(result);
	}
}
