package com.almelin.android.listnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.CommandParser;
import com.almelin.android.listnote.Helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles speech recognition messages: 1 final results, 2 partial results, 3 ready, 4 pause
 * countdown, 5 waiting, 400 errors.
 */
public final class SpeechResultHandler2 extends Handler {

	final EditNote editNote;
	private int errorCount = 0;
	/**
	 * Held weakly so a pending message does not keep a finished editor alive; messages after it is
	 * collected are dropped.
	 */
	private WeakReference<EditNote> noteRef;

	SpeechResultHandler2(EditNote editNote0, EditNote editNote1) {
		editNote = editNote0;
		noteRef = new WeakReference<EditNote>(editNote1);
	}

	public final void resetErrorCount() {
		errorCount = 0;
	}

	public final void handleMessage(Message message) {
		EditNote note = noteRef.get();

		if ((message != null) && (note != null)) {
			Bundle data = message.getData();
			final int i = message.what;
			switch (i) {
			default:
				break;
			case 1:
				errorCount = 0;
				if (data.containsKey("results_recognition")) {
					ArrayList<String> arraylist = data
							.getStringArrayList("results_recognition");
					// While the hint is showing, a valid first result is treated as a voice
					// command and handed back to the caller.
					if (note.hintShown) {
						CommandParser voicecommand = new CommandParser(
								(String) arraylist.get(0));
						if (voicecommand.isValid()) {
							Intent intent = new Intent();
							intent.putExtra("voice_command_object",
									voicecommand);
							note.setResult(-1, intent);
							Helper.getDatabase()
									.deleteIfEmpty(note.note.getId());
							note.finish();
						}
						note.hintShown = false;
					}
					Helper.setSpeechOptions(arraylist);
					if (note.speechPending) {
						note.restoreState();
						note.speechPending = false;
					}
					note.insertFormattedAtEnd(
							(String) arraylist.get(0));
					// Only the first final result records the text and alternatives used for later
					// replacement.
					if (note.lastText == null) {
						note.lastText = note.editText
								.getText().toString();
						note.replacements = arraylist;
					}
					note.saveState();
				}
				break;
			case 2:
				errorCount = 0;
				if (data.containsKey("results_recognition")) {
					if (!note.countdownRunning) {
						note.speechCountdown.setProgress(note.speechCountdown
								.getMax());
						note.cancelCountdown();
					}
					ArrayList<String> arraylist = data
							.getStringArrayList("results_recognition");
					// The first partial result saves state; later ones restore it, so each partial
					// replaces the previous partial instead of stacking.
					if (!note.speechPending) {
						note.speechPending = true;
						note.saveState();
						Helper.setSpeechOptions((ArrayList<String>) null);
					} else {
						note.restoreState();
					}
					note.insertFormattedText(
							(String) arraylist.get(0), true);
				}
				break;
			case 3:
				note.speechWaiting = false;
				if (note.initialized) {
					note.updateProgressIndicator();
				}
				if (!note.countdownRunning) {
					note.startCountdown();
				}
				note.speechReady = true;
				break;
			case 4:
				note.speechCountdown.setProgress(note.speechCountdown
						.getMax());
				note.cancelCountdown();
				note.countdownPaused = true;
				break;
			case 5:
				note.speechReady = false;
				note.speechWaiting = true;
				if (note.initialized) {
					note.updateProgressIndicator();
				}
				break;
			case 400:
				int j = message.arg1;
				new StringBuilder("Speech Error received... (").append(j)
						.append(")");
				// Error 7 counts toward the limit: the eighth in a row with no results ends
				// editing. Any result resets the count.
				if (j == 7) {
					errorCount = 1 + errorCount;
					if (errorCount > 7) {
						Analytics.getInstance().trackError(
								"errorCountWithNoResults",
								"Too many errors with no results");
						editNote.finishEditing();
					}
				} else if (j == 6) {
					Analytics.getInstance().trackError("speechTimeout",
							"Speech Timeout");
				} else {
					Analytics.getInstance().trackError(
							"speechError",
							(new StringBuilder("Other speech error: "))
							.append(j).toString());
				}
				break;
			}
		}
	}
}
