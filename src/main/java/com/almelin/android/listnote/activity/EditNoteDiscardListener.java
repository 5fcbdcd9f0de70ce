/*
 * Dialog click handler that discards edits in an EditNote: it puts back a resumed note's original
 * text, removes a new note left empty, and finishes the activity.
 */
package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

import com.almelin.android.listnote.Helper;

final class EditNoteDiscardListener implements android.content.DialogInterface.OnClickListener {

	final EditNote editNote;

	EditNoteDiscardListener(EditNote editNoteIn) {
		editNote = editNoteIn;
	}

	public final void onClick(DialogInterface dialog, int whichButton) {
		if (editNote.resumedFromPause
				&& !Helper.isBlank(editNote.originalText)) {
			editNote.note.setText(editNote.originalText);
			Helper.updateNote(editNote, editNote.note);
		}

		// Set before finish so the pause that follows skips its save.
		editNote.setSkipSaveOnPause();
		if (editNote.isNewNote) {
			Helper.getDatabase().deleteIfEmpty(editNote.note.getId());
		}
		editNote.finish();
	}
}
