/*
 * Applies a chosen speech replacement to a NoteView's note and saves it through the activity.
 */
package com.almelin.android.listnote;

final class SpeechReplacementCallback implements ResultCallback
{
	final NoteView noteView;
	final String originalText;

	SpeechReplacementCallback(NoteView noteView, String originalText)
	{
		this.noteView = noteView;
		this.originalText = originalText;
	}

	@Override
	public final void onResult(String result)
	{
		// Non-blank original text gets the result appended, and empty text is replaced by it.
		// Whitespace-only text is kept, but the note is still saved.
		if (!Helper.isBlank(originalText)) noteView.note.setText(Helper.appendWord(originalText, result));
		else if (originalText.length() == 0) noteView.note.setText(result);

		noteView.activity.updateNote(noteView.note, noteView.note.isLocked());
	}
}
