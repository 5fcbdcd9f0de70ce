/*
 * Drives the note list through Robolectric to check locking, opening and unlocking locked notes,
 * changing the password, and carrying a stored pcode over into the password at start. Each test
 * first clears the session in freshSession, seeds notes straight through the database, then calls
 * start to build the list. Helpers stand in for the user's taps and for the result hand-off
 * between activities: passwordAsked takes the started PasswordEntry intent, entry builds that
 * screen from it, and returnFrom delivers its result back to the list. Notes are then read back
 * with stored and searched with found to see what stays readable and searchable.
 */
package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Locking notes, opening locked ones and changing the password, from the note list. */
@RunWith(RobolectricTestRunner.class)
public class LockedNotesTest {
	/**
	 * Only the first line survives as the locked note's title, so a search for "bank" should still
	 * hit and a search for "zebra" should miss while the note is locked.
	 */
	static final String SECRET = "Bank PIN\nthe code is 4711 zebra";

	/**
	 * Both fields are null until start runs, so every helper that touches the list needs start
	 * first.
	 */
	ActivityController<ListNote> controller;
	ListNote list;

	@Before
	public void freshSession() {
		// Clears the session state that Helper keeps in statics (key, remembered flag, unlocked,
		// expanded and pending ids), so no earlier test leaves a note unlocked or a password
		// remembered.
		Helper.setEncryptionKey(null);
		Helper.setPasswordRemembered(false);
		Helper.setUnlockedNoteId(0);
		Helper.expandedNoteId = 0;
		Helper.pendingViewNoteId = 0;
		// Runs AsyncTask work at once on the calling thread, so database work done in the
		// background has finished before the test idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		// Runs every task queued on the paused main looper, so posted UI updates and task results
		// land before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void start() {
		// setup takes the activity through create, start and resume; idle then runs the work those
		// steps posted.
		controller = Robolectric.buildActivity(ListNote.class).setup();
		list = controller.get();
		idle();
	}

	static long lockedNote(String text) {
		// Locks with "password", the key the list itself uses when no password has been set, as
		// lockWithDefaultPasswordKeepsOnlyTitleSearchable shows.
		long id = Helper.getDatabase().createNote("Uncategorized", text, false);
		Helper.getDatabase().lockNote(stored(id), "password");
		return id;
	}

	static Note stored(long id) {
		// Reads the row back from the database, so asserts see what was stored rather than an
		// object the activity still holds.
		Cursor cursor = Helper.getDatabase().fetchNote(id);
		Note note = NoteDatabaseAdapter.cursorToNote(cursor);
		cursor.close();
		return note;
	}

	static int found(String word) {
		// Each call builds a fresh SearchActivity for the word and counts the rows its list holds.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word);
		ListView hits = Robolectric.buildActivity(SearchActivity.class, search).setup().get().findViewById(R.id.noteList);
		return hits.getCount();
	}

	/** Long-presses a row and picks an item of the context menu that opens. */
	void contextItem(int position, int itemId) {
		ListView notes = list.findViewById(R.id.noteList);
		// Only rows already laid out have a child view, so the position must be on screen.
		notes.getChildAt(position).performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Clicks every menu entry whose item id matches; with no match nothing is picked and
			// the dialog stays open.
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, i);
		}
		idle();
	}

	/** Taps a row; returns the note id. */
	long tap(int position) {
		ListView notes = list.findViewById(R.id.noteList);
		// Passes the row view and its adapter id, as a touch on the row would.
		notes.performItemClick(notes.getChildAt(position), position, notes.getItemIdAtPosition(position));
		return notes.getItemIdAtPosition(position);
	}

	Intent passwordAsked() {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start
		// and a second call sees the next one or null.
		Intent ask = shadowOf(list).getNextStartedActivity();
		assertEquals(PasswordEntry.class.getName(), ask.getComponent().getClassName());
		return ask;
	}

	static PasswordEntry entry(Intent ask, String password) {
		// Building the screen from the list's own intent gives it the same extras the list sent.
		PasswordEntry entry = Robolectric.buildActivity(PasswordEntry.class, ask).setup().get();
		entry.passwordField.setText(password);
		return entry;
	}

	static void enter(PasswordEntry entry) {
		// Sends Enter as a down and an up event, as a hardware key would; a wrong password entered
		// this way leaves the screen open and clears the field.
		entry.passwordField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		entry.passwordField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/** Submits the password and hands the entry's result back to the list, as on return to it. */
	void submit(Intent ask, String password) {
		PasswordEntry entry = entry(ask, password);
		entry.findViewById(R.id.buttonSubmit).performClick();
		returnFrom(ask, entry);
	}

	void returnFrom(Intent ask, Activity entry) {
		// Pause, then the result, then resume follows the order a returning activity sees, so the
		// list handles the result before it resumes.
		assertTrue(entry.isFinishing());
		controller.pause();
		shadowOf(list).receiveResult(ask, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		controller.resume();
		idle();
	}

	Intent viewFullStarted() {
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewFull.class.getName(), view.getComponent().getClassName());
		return view;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void lockWithDefaultPasswordKeepsOnlyTitleSearchable() {
		long id = Helper.getDatabase().createNote("Uncategorized", SECRET, false);
		start();

		contextItem(0, R.id.item_lock);

		assertNull(shadowOf(list).getNextStartedActivity());
		Note note = stored(id);
		assertTrue(note.isLocked());
		// toString of a locked note gives only its first line.
		assertEquals("Bank PIN", note.toString());
		assertEquals(SECRET, Helper.decryptNoteWithKey(note, "password"));
		assertEquals(0, found("zebra"));
		assertEquals(1, found("bank"));
	}

	@Test
	public void lockAsksForPasswordOnceOneIsSet() {
		// Storing a verifier for "s3cret" makes lock ask for the password before it encrypts.
		Helper.setPasswordVerifier("s3cret");
		long id = Helper.getDatabase().createNote("Uncategorized", SECRET, false);
		start();

		contextItem(0, R.id.item_lock);
		submit(passwordAsked(), "s3cret");

		assertEquals(SECRET, Helper.decryptNoteWithKey(stored(id), "s3cret"));
		assertEquals(0, found("zebra"));
	}

	@Test
	public void openLockedNoteAsksPasswordThenShowsFullText() {
		lockedNote(SECRET);
		start();

		tap(0);
		// A wrong password shows a toast, and no full view starts.
		submit(passwordAsked(), "wrong");
		assertEquals(list.getString(R.string.msg_pwd_incorrect_input), toast());
		assertNull(shadowOf(list).getNextStartedActivity());

		// The second try uses the Enter key instead of the button: the wrong password keeps the
		// entry open, the right one closes it.
		long id = tap(0);
		Intent ask = passwordAsked();
		PasswordEntry entry = entry(ask, "wrong");
		enter(entry);
		assertFalse(entry.isFinishing());
		assertEquals("", entry.passwordField.getText().toString());
		entry.passwordField.setText("password");
		enter(entry);
		returnFrom(ask, entry);

		Intent view = viewFullStarted();
		assertEquals(id, view.getLongExtra("id_note", 0));
		// Exactly one full view starts, for the tapped note.
		assertNull(shadowOf(list).getNextStartedActivity());
		ViewFull full = Robolectric.buildActivity(ViewFull.class, view).setup().get();
		ListView shown = full.findViewById(R.id.noteList);
		TextView text = ListNoteTest.row(shown, 0).findViewById(R.id.textNote);
		assertEquals(SECRET, text.getText().toString());
	}

	@Test
	public void unlockAfterPasswordMakesTextSearchableAgain() {
		long id = lockedNote(SECRET);
		start();

		// On a note that is already locked, the same menu item unlocks it once the password is
		// given.
		contextItem(0, R.id.item_lock);
		submit(passwordAsked(), "password");

		Note note = stored(id);
		assertFalse(note.isLocked());
		assertEquals(SECRET, note.toString());
		assertEquals(1, found("zebra"));
	}

	@Test
	public void changePasswordReencryptsLockedNotes() {
		long id = lockedNote(SECRET);
		start();
		shadowOf(list).clickMenuItem(R.id.change_password);
		Intent open = shadowOf(list).getNextStartedActivity();

		PasswordChange change = Robolectric.buildActivity(PasswordChange.class, open).setup().get();
		// With no password set yet, the old-password field is hidden and "" is passed as the old
		// one.
		assertEquals(View.GONE, change.findViewById(R.id.layoutPasswordOld).getVisibility());
		// "password", the default key, is refused as a new password, and a confirmation that
		// differs is refused too; neither stores a verifier.
		assertEquals(R.string.msg_pwd_invalid, change(change, "", "password", "password"));
		assertEquals(R.string.msg_pwd_nomatch, change(change, "", "s3cret", "s3cre"));
		assertEquals("", Helper.getPcodeVerifier());
		assertEquals(R.string.msg_pwd_change_done, change(change, "", "s3cret", "s3cret"));
		assertTrue(change.isFinishing());

		change = Robolectric.buildActivity(PasswordChange.class, open).setup().get();
		// Once a password is set the old field shows, and a wrong old password leaves "s3cret" in
		// place.
		assertEquals(View.VISIBLE, change.findViewById(R.id.layoutPasswordOld).getVisibility());
		assertEquals(R.string.msg_pwd_incorrect, change(change, "password", "other1", "other1"));
		assertTrue(Helper.isPasswordCorrect("s3cret"));

		// After the change the old key no longer opens the note, while the new one does, so the
		// note was re-encrypted.
		tap(0);
		submit(passwordAsked(), "password");
		assertNull(shadowOf(list).getNextStartedActivity());
		tap(0);
		submit(passwordAsked(), "s3cret");
		viewFullStarted();
		assertEquals(SECRET, Helper.decryptNoteWithKey(stored(id), "s3cret"));

		// A note that the old password does not open fails the change, and no note changes.
		long other = Helper.getDatabase().createNote("Uncategorized", "other secret", false);
		Helper.getDatabase().lockNote(stored(other), "other1");
		// The note locked with "other1" cannot be opened with "s3cret", so the whole change is
		// refused.
		assertEquals(R.string.msg_pwd_change_failed, change(change, "s3cret", "new123", "new123"));
		assertEquals(SECRET, Helper.decryptNoteWithKey(stored(id), "s3cret"));
		assertTrue(Helper.isPasswordCorrect("s3cret"));
	}

	/** Fills and presses Change; returns the string resource of the message shown. */
	static int change(PasswordChange change, String old, String pw, String confirm) {
		// Clearing toasts first makes the latest toast the one this press showed; 0 is returned
		// when none of the five messages appeared.
		ShadowToast.reset();
		((EditText) change.findViewById(R.id.editPasswordOld)).setText(old);
		((EditText) change.findViewById(R.id.editPasswordNew)).setText(pw);
		((EditText) change.findViewById(R.id.editPasswordConfirm)).setText(confirm);
		change.findViewById(R.id.buttonChangePassword).performClick();
		idle();
		for (int res : new int[] { R.string.msg_pwd_invalid, R.string.msg_pwd_nomatch, R.string.msg_pwd_incorrect,
				R.string.msg_pwd_change_done, R.string.msg_pwd_change_failed }) {
			if (change.getString(res).equals(toast())) return res;
		}
		return 0;
	}

	@Test
	public void rememberPasswordOpensLaterNotesWithoutAsking() {
		lockedNote("first secret");
		lockedNote("second secret");
		start();

		tap(0);
		submit(passwordAsked(), "password");
		viewFullStarted();
		long second = tap(1);
		assertEquals(second, viewFullStarted().getLongExtra("id_note", 0));

		// Switching the preference off makes the next tap ask again, even though a key was given
		// before.
		Helper.listNoteEditor.putBoolean("pref_remember_password", false).commit();
		tap(0);
		passwordAsked();
	}

	@Test
	public void legacyPcodeBecomesThePasswordAtStart() {
		long id = Helper.getDatabase().createNote("Uncategorized", SECRET, false);
		Helper.getDatabase().lockNote(stored(id), "1234");
		Helper.listNoteEditor.putString("pcode", "1234").commit();

		RuntimeEnvironment.getApplication().onCreate();
		idle();

		assertEquals("", Helper.listNotePrefs.getString("pcode", null));
		assertTrue(Helper.isPasswordCorrect("1234"));
		assertEquals(SECRET, Helper.decryptNoteWithKey(stored(id), "1234"));

		// A note that the carried-over key does not open keeps its text, and the carry-over waits.
		long other = Helper.getDatabase().createNote("Uncategorized", "other secret", false);
		Helper.getDatabase().lockNote(stored(other), "5678");
		Helper.listNoteEditor.putString("pcode", "1234").commit();
		RuntimeEnvironment.getApplication().onCreate();
		idle();
		// The pcode stays in place because one locked note does not open with it, and that note
		// keeps its own key.
		assertEquals("1234", Helper.listNotePrefs.getString("pcode", null));
		assertEquals("other secret", Helper.decryptNoteWithKey(stored(other), "5678"));
	}
}
