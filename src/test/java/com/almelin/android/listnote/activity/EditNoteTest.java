/*
 * Checks the note editors and speech input as reached from the note list. A package-manager entry
 * makes speech recognition resolvable, and startList sets the continuous-speech preference before
 * building the list. follow takes the screen the list just started for a result and keeps its
 * intent in started. back then returns that screen's result to the list between a pause and a
 * resume. For live dictation, runSpeechService starts CommonSpeechService from the intent the
 * editor sent and readies its recognizer. Tests then fire recognizer callbacks, and end closes the
 * editor, the service and the recognizer in that order, so the calls run follow, runSpeechService,
 * the triggers, and end.
 */
package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.NoteView;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;
import com.almelin.android.speech.CommonSpeechService;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The note editor, speech input and voice commands, run from the list. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {
	private ActivityController<ListNote> listController;
	private ListNote list;
	/**
	 * Intent of the screen last taken by follow; back(Activity) returns the result against it.
	 */
	private Intent started;
	/**
	 * Set by runSpeechService and destroyed in end, or directly by a test that stops speech
	 * itself.
	 */
	private ServiceController<CommonSpeechService> service;

	@Before
	public void installRecognizer() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.recognizer";
		recognizer.activityInfo.name = "com.example.recognizer.Recognize";
		// With this entry, queries for ACTION_RECOGNIZE_SPEECH resolve to an activity, as on a
		// device that has a speech recognizer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
	}

	private void startList(String action, boolean continuous) {
		// Written before the list is built so the list reads it at start. With true, Enter on an
		// empty add field opens EditNoteFull with live dictation. With false, it asks the
		// recognizer activity for a result.
		Helper.listNoteEditor.putBoolean("pref_speech_continuous", continuous).commit();
		// The intent action matters: "start_speech" makes the list ask for speech at once, while
		// ACTION_MAIN does not.
		listController = Robolectric.buildActivity(ListNote.class, new Intent(action)).setup();
		list = listController.get();
	}

	private NoteView row(int position) {
		return ListNoteTest.row(list.noteList, position);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String stored(long id) {
		return NoteDatabaseAdapter.cursorToNote(Helper.getDatabase().fetchNote(id)).toString();
	}

	private void pressEnter() {
		// Focus comes first so the key event is handled by the add field; the field is empty in
		// these tests, so Enter starts speech rather than adding a note.
		list.addTextField.requestFocus();
		list.addTextField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The screen the list started for a result, as the user sees it. */
	private <T extends Activity> ActivityController<T> follow(Class<T> type) {
		// Takes the record off the queue, so each started screen is followed only once.
		started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup();
	}

	/** The list gets the answer of the screen it started and comes back to the front. */
	private void back(Intent asked, int code, Intent data) {
		// Pausing before the result and resuming after it matches how the platform returns to the
		// list, so work the list does on resume runs after onActivityResult.
		listController.pause();
		shadowOf(list).receiveResult(asked, code, data);
		listController.resume();
	}

	private void back(Activity editor) {
		assertTrue(editor.isFinishing());
		back(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static ArrayList<String> matches(String... matches) {
		return new ArrayList<String>(Arrays.asList(matches));
	}

	private static Bundle results(String... matches) {
		Bundle bundle = new Bundle();
		// Matches are packed under RESULTS_RECOGNITION, the key SpeechRecognizer uses for both
		// partial and final results.
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, matches(matches));
		return bundle;
	}

	/** Runs the speech service the editor started; the device's recognizer is then ready. */
	private ShadowSpeechRecognizer runSpeechService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CommonSpeechService.class.getName(), intent.getComponent().getClassName());
		assertNotNull(intent.getParcelableExtra("MESSENGER"));
		// The editor passes a Messenger and the speech locale from Helper as extras; the service
		// needs both to run the recognizer.
		assertEquals(Helper.getSpeechLocale(), intent.getStringExtra("LANGUAGE"));
		// startSpeech stops a running service before starting it.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		// startCommand(0, 1) delivers the intent with no flags and start id 1; the service creates
		// the recognizer that is read on the next line.
		service = Robolectric.buildService(CommonSpeechService.class, intent).create().startCommand(0, 1);
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// Only after onReadyForSpeech is the editor in its dictating state, so tests trigger
		// results after this call.
		recognizer.triggerOnReadyForSpeech(new Bundle());
		idle();
		return recognizer;
	}

	/**
	 * Dictation ends (unless a voice command ended it, the countdown runs out) and the editor
	 * closes: it stops the speech service, which stops its recognizer. The list gets the result.
	 */
	private void end(ActivityController<EditNoteFull> editor, ShadowSpeechRecognizer recognizer) {
		// If no command or error has already closed the editor, 11 seconds of main-looper time let
		// its countdown run out and finish it.
		if (!editor.get().isFinishing()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// Destroying the editor must stop the service, which the next line checks before the
		// service itself is destroyed.
		editor.pause().stop().destroy();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		service.destroy();
		// Destroying the service tears down the recognizer it created.
		assertTrue(recognizer.isDestroyed());
		back(editor.get());
	}

	/** Speaks into the full editor the list opened, until dictation ends. */
	private void dictate(String... spoken) {
		ActivityController<EditNoteFull> editor = follow(EditNoteFull.class);
		ShadowSpeechRecognizer recognizer = runSpeechService();
		recognizer.triggerOnResults(results(spoken));
		idle();
		end(editor, recognizer);
	}

	private static AlertDialog answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is returned after the click so a caller can still read its message.
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	@Test
	public void editNoteSubmitsAndAsksBeforeDiscarding() {
		long id = Helper.getDatabase().createNote("Uncategorized", "buy milk", false);
		startList(Intent.ACTION_MAIN, false);
		row(0).findViewById(R.id.buttonEdit).performClick();
		EditNote editor = follow(EditNote.class).get();
		// Submit saves the text, and the list row shows it after the result.
		editor.editText.setText("buy oat milk");
		editor.submitButton.performClick();
		back(editor);
		assertEquals("buy oat milk", row(0).getNote().toString());

		row(0).findViewById(R.id.buttonEdit).performClick();
		ActivityController<EditNote> cancelled = follow(EditNote.class);
		cancelled.get().editText.setText("buy soy milk");
		cancelled.get().cancelButton.performClick();
		// The negative button keeps the editor open with its speech button still drawn; the
		// positive button discards.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cancelled.get().isFinishing());
		assertNotNull(cancelled.get().speechButton.getDrawable());
		cancelled.get().cancelButton.performClick();
		assertEquals(list.getString(R.string.edit_note_msg_discard),
				shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage());
		cancelled.pause().stop().destroy();
		back(cancelled.get());
		assertEquals("buy oat milk", stored(id));

		row(0).findViewById(R.id.buttonEdit).performClick();
		ActivityController<EditNote> left = follow(EditNote.class);
		left.get().editText.setText("buy soy milk");
		left.get().onBackPressed();
		assertFalse(left.get().isFinishing());
		// Back asks the same question rather than leaving at once; confirming leaves the stored
		// text unchanged.
		answer(DialogInterface.BUTTON_POSITIVE);
		left.pause().stop().destroy();
		back(left.get());
		assertEquals("buy oat milk", row(0).getNote().toString());
	}

	@Test
	public void editorMenuSavesAndSharesAndHomeSaves() {
		long id = Helper.getDatabase().createNote("Uncategorized", "buy milk", false);
		startList(Intent.ACTION_MAIN, false);
		row(0).findViewById(R.id.buttonEdit).performClick();
		ActivityController<EditNote> controller = follow(EditNote.class);
		EditNote editor = controller.get();
		editor.editText.setText("buy bread");
		// Save from the menu writes the note but keeps the editor open.
		shadowOf(editor).clickMenuItem(R.id.edit_save);
		assertFalse(editor.isFinishing());
		assertEquals("buy bread", stored(id));

		shadowOf(editor).clickMenuItem(R.id.edit_share);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps an ACTION_SEND intent, carrying the current text, inside a chooser.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("buy bread", send.getStringExtra(Intent.EXTRA_TEXT));

		editor.editText.setText("buy rye bread");
		// Stopping the editor, as after Home, saves its current text without finishing it.
		controller.pause().stop();
		assertEquals("buy rye bread", stored(id));
		// Back in the editor, discarding puts back the text from before Home.
		controller.restart().resume();
		editor.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(editor.isFinishing());
		assertEquals("buy bread", stored(id));
	}

	@Test
	public void speechMakesANoteAndTheEditorInsertsItAtTheCursor() {
		startList("start_speech", false);
		IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// The request code is asserted so that the later requests from Enter and from the editor
		// are checked against the same value.
		assertEquals(5468, asked.requestCode);
		back(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, matches("buy milk", "by milk")));
		// Only the first match becomes the note, with its first letter capitalised.
		assertEquals("Buy milk", row(0).getNote().toString());

		pressEnter();
		assertEquals(5468, shadowOf(list).getNextStartedActivityForResult().requestCode);

		row(0).findViewById(R.id.buttonEdit).performClick();
		EditNote editor = follow(EditNote.class).get();
		// The cursor at 3 sits between "Buy" and " milk". Inserting " two liters of " there gives
		// "Buy two liters of milk", with no doubled spaces.
		editor.editText.setSelection(3);
		editor.speechButton.performClick();
		asked = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(5468, asked.requestCode);
		shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, matches(" two liters of ")));
		assertEquals("Buy two liters of milk", editor.editText.getText().toString());
	}

	@Test
	public void continuousSpeechDictatesANewNoteUntilTheCountdownEnds() {
		startList(Intent.ACTION_MAIN, true);
		pressEnter();
		ActivityController<EditNoteFull> controller = follow(EditNoteFull.class);
		EditNoteFull editor = controller.get();
		// A new note opens empty with the speech prompt as its hint.
		assertEquals(list.getString(R.string.prompt_speech), editor.editText.getHint().toString());
		ShadowSpeechRecognizer recognizer = runSpeechService();
		// Each partial result replaces the text: "buy" shows as "Buy", then "buy milk" as "Buy
		// milk".
		recognizer.triggerOnPartialResults(results("buy"));
		idle();
		assertEquals("Buy", editor.editText.getText().toString());
		recognizer.triggerOnPartialResults(results("buy milk"));
		idle();
		assertEquals("Buy milk", editor.editText.getText().toString());
		recognizer.triggerOnResults(results("buy milk", "by milk"));
		idle();
		end(controller, recognizer);

		NoteView row = row(0);
		assertEquals("Buy milk", row.getNote().toString());
		// After dictation the new note's row is expanded, with continue and replacements buttons
		// shown and the undo button hidden.
		assertTrue(row.isExpanded());
		assertEquals(View.VISIBLE, row.findViewById(R.id.buttonContinue).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.buttonContinueSpeechUndo).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.buttonSpeechReplacements).getVisibility());
		row.findViewById(R.id.buttonSpeechReplacements).performClick();
		// Item 1 is the second match, "by milk". It is stored as spoken, without the capital that
		// the first match was given.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("by milk", row(0).getNote().toString());
	}

	@Test
	public void blankDictationIsDroppedAndErrorsOrStopEndSpeech() {
		startList(Intent.ACTION_MAIN, true);
		pressEnter();
		ActivityController<EditNoteFull> controller = follow(EditNoteFull.class);
		// The countdown runs out with nothing said, and no note is kept.
		end(controller, runSpeechService());
		assertEquals(0, Helper.getNoteCount());

		pressEnter();
		controller = follow(EditNoteFull.class);
		ShadowSpeechRecognizer recognizer = runSpeechService();
		recognizer.triggerOnResults(results("buy milk"));
		// Seven ERROR_NO_MATCH callbacks after a result leave the editor open, while the eighth
		// closes it and the dictated text is saved.
		for (int i = 0; i < 7; i++) recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		idle();
		assertFalse(controller.get().isFinishing());
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		idle();
		assertTrue(controller.get().isFinishing());
		end(controller, recognizer);
		assertEquals("Buy milk", row(0).getNote().toString());

		long id = row(0).getNote().getId();
		row(0).findViewById(R.id.buttonEdit).performClick();
		ActivityController<EditNoteFull> edited = follow(EditNoteFull.class);
		EditNoteFull editor = edited.get();
		editor.speechButton.performClick();
		recognizer = runSpeechService();
		// A second tap on the speech button stops the service, which is then destroyed along with
		// its recognizer.
		editor.speechButton.performClick();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
		service.destroy();
		assertTrue(recognizer.isDestroyed());
		// Leaving after the speech stopped autosaves the typed text.
		editor.editText.setText("Buy oat milk");
		edited.pause();
		assertEquals("Buy oat milk", stored(id));
	}

	@Test
	public void doneOnANewNoteLeftBlankRemovesIt() {
		startList(Intent.ACTION_MAIN, true);
		pressEnter();
		ActivityController<EditNoteFull> editor = follow(EditNoteFull.class);
		// Done on a new note with no text removes that note instead of saving it empty.
		editor.get().submitButton.performClick();
		editor.pause().stop().destroy();
		back(editor.get());
		assertEquals(0, Helper.getNoteCount());
		assertEquals(0, list.noteList.getCount());
	}

	@Test
	public void continueUndoAndReplacementsOfTheCurrentNote() {
		startList(Intent.ACTION_MAIN, true);
		pressEnter();
		dictate("buy milk");
		row(0).findViewById(R.id.buttonContinue).performClick();
		// Continuing appends the next phrase to the current note. Undo then removes only that
		// phrase.
		dictate("and eggs", "and legs");
		assertEquals("Buy milk and eggs", row(0).getNote().toString());
		row(0).findViewById(R.id.buttonContinueSpeechUndo).performClick();
		assertEquals("Buy milk", row(0).getNote().toString());

		row(0).findViewById(R.id.buttonContinue).performClick();
		dictate("and eggs", "and legs");
		row(0).findViewById(R.id.buttonSpeechReplacements).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Buy milk and legs", row(0).getNote().toString());
	}

	@Test
	public void fullEditorDiscardsOrReplacesTheLastPhrase() {
		Helper.getDatabase().createNote("Uncategorized", "Buy milk.", false);
		startList(Intent.ACTION_MAIN, true);
		row(0).findViewById(R.id.buttonEdit).performClick();
		EditNoteFull editor = follow(EditNoteFull.class).get();
		editor.speechButton.performClick();
		ShadowSpeechRecognizer recognizer = runSpeechService();
		recognizer.triggerOnResults(results("and eggs"));
		idle();
		// The phrase follows the sentence after a space and starts with a capital, "Buy milk. And
		// eggs". With a single match the replacements button stays hidden.
		assertEquals("Buy milk. And eggs", editor.editText.getText().toString());
		assertEquals(View.GONE, editor.replacementsButton.getVisibility());
		editor.discardSpeechButton.performClick();
		assertEquals("Buy milk.", editor.editText.getText().toString());

		// With two matches the replacements button appears, and picking item 1 replaces only the
		// last phrase.
		recognizer.triggerOnResults(results("eggs", "legs"));
		idle();
		assertEquals(View.VISIBLE, editor.replacementsButton.getVisibility());
		editor.replacementsButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Buy milk. Legs", editor.editText.getText().toString());
	}

	@Test
	public void voiceCommandsAddShowAndDeleteCategories() {
		Helper.getDatabase().insertCategory("Work");
		long id = Helper.getDatabase().createNote("Work", "call Bob", false);
		startList(Intent.ACTION_MAIN, true);
		pressEnter();
		// A spoken command runs instead of becoming note text. The new category is "Groceries",
		// and the note count stays at the one seeded note.
		dictate("add category groceries");
		assertTrue(list.categoryExists("Groceries"));
		assertEquals(1, Helper.getNoteCount());

		pressEnter();
		dictate("change category work");
		assertEquals("Work", list.getSelectedCategory());

		pressEnter();
		// Deleting a category by voice trashes its notes and moves the list back to Uncategorized.
		dictate("delete category work");
		assertFalse(list.categoryExists("Work"));
		assertTrue(NoteDatabaseAdapter.cursorToNote(Helper.getDatabase().fetchNote(id)).isTrashed());
		assertEquals("Uncategorized", list.getSelectedCategory());

		// A category holding a locked note goes only after the password, as on the categories screen.
		Helper.getDatabase().insertCategory("Home");
		long locked = Helper.getDatabase().createNote("Home", "door code", false);
		Helper.getDatabase().lockNote(NoteDatabaseAdapter.cursorToNote(Helper.getDatabase().fetchNote(locked)), "password");
		pressEnter();
		dictate("delete category home");
		assertTrue(list.categoryExists("Home"));
		PasswordEntry entry = follow(PasswordEntry.class).get();
		((EditText) entry.findViewById(R.id.passwordEditText)).setText("password");
		entry.findViewById(R.id.buttonSubmit).performClick();
		back(entry);
		assertFalse(list.categoryExists("Home"));
	}

	@Test
	public void fullEditorShowsTheAdStandInOnlyWithShowAds() {
		Helper.getDatabase().createNote("Uncategorized", "buy milk", false);
		startList(Intent.ACTION_MAIN, true);
		row(0).findViewById(R.id.buttonEdit).performClick();
		LinearLayout ads = follow(EditNoteFull.class).get().findViewById(R.id.adContainer);
		// By default the container holds an AdView. Once pref_ads is false, EditNoteFull opened
		// afterwards leaves the container empty.
		assertTrue(ads.getChildAt(0) instanceof AdView);

		Helper.listNoteEditor.putBoolean("pref_ads", false).commit();
		row(0).findViewById(R.id.buttonEdit).performClick();
		ads = follow(EditNoteFull.class).get().findViewById(R.id.adContainer);
		assertEquals(0, ads.getChildCount());
	}
}
