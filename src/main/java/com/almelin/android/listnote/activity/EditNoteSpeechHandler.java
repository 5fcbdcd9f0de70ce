package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.CommandParser;
import com.almelin.android.listnote.Helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles speech recognition messages: 1 final results, 2 partial results, 3 ready, 4 pause
 * countdown, 5 waiting, 400 errors.
 */
public final class EditNoteSpeechHandler extends Handler {

	final EditNote editNote;
	private int errorCount = 0;
	/**
	 * Held weakly so a pending message does not keep a finished editor alive; messages after it is
	 * collected are dropped.
	 */
	private WeakReference<EditNote> editorRef;

	EditNoteSpeechHandler(EditNote editNoteIn, EditNote editorIn) {
		editNote = editNoteIn;
		editorRef = new WeakReference<EditNote>(editorIn);
	}

	public final void resetErrorCount() {
		errorCount = 0;
	}

	public final void handleMessage(Message message) {
		EditNote editor = editorRef.get();

		if ((message != null) && (editor != null)) {
			Bundle data = message.getData();
			switch (message.what) {
			default:
				break;
			case 1:
				errorCount = 0;
				if (data.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
					ArrayList<String> results = data
							.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
					// While the hint is showing, a valid first result is treated as a voice
					// command and handed back to the caller.
					if (editor.hintShown) {
						CommandParser command = new CommandParser(
								results.get(0));
						if (command.isValid()) {
							Intent intent = new Intent();
							intent.putExtra("voice_command_object",
									command);
							editor.setResult(Activity.RESULT_OK, intent);
							Helper.getDatabase()
									.deleteIfEmpty(editor.note.getId());
							editor.finish();
						}
						editor.hintShown = false;
					}
					Helper.setSpeechOptions(results);
					if (editor.speechPending) {
						editor.restoreState();
						editor.speechPending = false;
					}
					editor.insertFormattedAtEnd(
							results.get(0));
					// Only the first final result records the text and alternatives used for later
					// replacement.
					if (editor.lastText == null) {
						editor.lastText = editor.editText
								.getText().toString();
						editor.replacements = results;
					}
					editor.saveState();
				}
				break;
			case 2:
				errorCount = 0;
				if (data.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
					if (!editor.countdownRunning) {
						editor.speechCountdown.setProgress(editor.speechCountdown
								.getMax());
						editor.cancelCountdown();
					}
					ArrayList<String> results = data
							.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
					// The first partial result saves state; later ones restore it, so each partial
					// replaces the previous partial instead of stacking.
					if (!editor.speechPending) {
						editor.speechPending = true;
						editor.saveState();
						Helper.setSpeechOptions((ArrayList<String>) null);
					} else {
						editor.restoreState();
					}
					editor.insertFormattedText(
							results.get(0), true);
				}
				break;
			case 3:
				editor.speechWaiting = false;
				if (editor.initialized) {
					editor.updateProgressIndicator();
				}
				if (!editor.countdownRunning) {
					editor.startCountdown();
				}
				editor.speechReady = true;
				break;
			case 4:
				editor.speechCountdown.setProgress(editor.speechCountdown
						.getMax());
				editor.cancelCountdown();
				editor.countdownPaused = true;
				break;
			case 5:
				editor.speechReady = false;
				editor.speechWaiting = true;
				if (editor.initialized) {
					editor.updateProgressIndicator();
				}
				break;
			case 400:
				int error = message.arg1;
				// A no-match error counts toward the limit: the eighth in a row with no results ends
				// editing. Any result resets the count.
				if (error == SpeechRecognizer.ERROR_NO_MATCH) {
					errorCount = 1 + errorCount;
					if (errorCount > 7) {
						Analytics.getInstance().trackError(
								"errorCountWithNoResults",
								"Too many errors with no results");
						editNote.finishEditing();
					}
				} else if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
					Analytics.getInstance().trackError("speechTimeout",
							"Speech Timeout");
				} else {
					Analytics.getInstance().trackError(
							"speechError",
							(new StringBuilder("Other speech error: "))
							.append(error).toString());
				}
				break;
			}
		}
	}
}
