/*
 * Dialog click handler that discards edits in an EditNote and leaves the editor.
 */
package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

import com.almelin.android.listnote.Helper;

final class EditNoteDiscardExitListener implements android.content.DialogInterface.OnClickListener {

	final EditNote editNote;

	EditNoteDiscardExitListener(EditNote editNoteIn) {
		editNote = editNoteIn;
	}

	/**
	 * Same discard as EditNoteDiscardListener, but leaves through exitEditor instead of finish.
	 */
	public final void onClick(DialogInterface dialog, int whichButton) {
		// After a resume, a non-blank original text is written back to the note and stored; a
		// blank original leaves the note as is.
		if (editNote.resumedFromPause
				&& !Helper.isBlank(editNote.originalText)) {
			editNote.note.setText(editNote.originalText);
			Helper.updateNote(editNote, editNote.note);
		}

		// Set before leaving so the pause that follows skips its save.
		editNote.setSkipSaveOnPause();
		// A new note is removed only when deleteIfEmpty finds it empty.
		if (editNote.isNewNote) {
			Helper.getDatabase().deleteIfEmpty(editNote.note.getId());
		}
		editNote.exitEditor();
	}
}
