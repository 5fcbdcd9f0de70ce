/*
 * Robolectric tests that drive backups and data export through the real screens. Each test opens
 * ListNote, clicks a menu item and builds the activity it started from the recorded intent. The
 * static helpers then tap rows and answer dialogs. They also run PasswordEntry round trips by
 * building PasswordEntry from the requested intent and handing its result back to the caller. The
 * before-each method mounts external storage, makes AsyncTasks run inline and clears the password
 * state held in Helper, so no test inherits keys from another. Assertions check list rows and
 * toasts as well as the files written under the backup directory.
 */
package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.NoteView;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** The backups and manage-data screens, reached from the list's menu. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	ListNote list;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Background work runs on the calling thread, so a click followed by idle() leaves the
		// task finished.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Helper.setSessionKey("");
		Helper.setEncryptionKey(null);
		Helper.setUnlockedNoteId(0);
	}

	static void idle() {
		// Runs everything posted to the main looper, such as task completions, dialogs and toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a screen from the list's menu. */
	<T extends Activity> T fromMenu(int item, Class<T> screen) {
		// Kept in the field so the restore test can check that this list finishes.
		list = Robolectric.buildActivity(ListNote.class).setup().get();
		shadowOf(list).clickMenuItem(item);
		return started(list, screen);
	}

	static <T extends Activity> T started(Activity from, Class<T> screen) {
		// Takes the next startActivityForResult intent and checks it names the expected class. It
		// then builds that screen from the same intent so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static long note(String text, String lockedWith) {
		long id = Helper.getDatabase().createNote("Uncategorized", text, false);
		if (lockedWith != null) {
			Cursor row = Helper.getDatabase().fetchNote(id);
			// Locking goes through the row read back as a note; the cursor is closed afterwards.
			Helper.getDatabase().lockNote(NoteDatabaseAdapter.cursorToNote(row), lockedWith);
			row.close();
		}
		return id;
	}

	/** Sets the password as a password change leaves it. */
	static void password(String pw) {
		Helper.setPasswordVerifier(pw);
		Helper.setEncryptionKey(pw);
	}

	static String[] rows(BackupActivity backups) {
		ListView view = backups.findViewById(R.id.backupList);
		String[] rows = new String[view.getCount()];
		for (int i = 0; i < rows.length; i++) {
			// Rows come from getView directly rather than from laid-out children. Each joins the
			// two TextViews with a space: the date first, then the count such as "3 notes".
			View row = view.getAdapter().getView(i, null, view);
			rows[i] = ((TextView) row.findViewById(R.id.TextView01)).getText() + " " + ((TextView) row.findViewById(R.id.TextView02)).getText();
		}
		return rows;
	}

	static void create(BackupActivity backups) throws Exception {
		// The pause keeps two backups made within one test from starting in the same millisecond.
		Thread.sleep(5);
		backups.findViewById(R.id.buttonBackupCreate).performClick();
		idle();
	}

	/** Taps a backup and picks an entry (0 view, 1 restore, 2 delete) of its menu; restore and delete are confirmed. */
	static void choose(BackupActivity backups, int row, int entry) {
		ListView view = backups.findViewById(R.id.backupList);
		idle();
		// The row index is passed as both position and id.
		view.performItemClick(view.getChildAt(row), row, row);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
		idle();
		// View (entry 0) opens directly; restore and delete need the positive button of a
		// confirmation.
		if (entry > 0) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
	}

	/** Types the password into the started PasswordEntry and hands its result back. */
	static PasswordEntry enter(Activity from, String pw, String className) {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		// class_name tells which screen asked, e.g. "BackupActivity" or "ListNote".
		assertEquals(className, asked.intent.getStringExtra("class_name"));
		PasswordEntry entry = Robolectric.buildActivity(PasswordEntry.class, asked.intent).setup().get();
		entry.passwordField.setText(pw);
		entry.findViewById(R.id.buttonSubmit).performClick();
		ShadowActivity shadow = shadowOf(entry);
		// receiveResult hands PasswordEntry's result code and intent to the caller's
		// onActivityResult, as the system would when PasswordEntry finishes.
		shadowOf(from).receiveResult(asked.intent, shadow.getResultCode(), shadow.getResultIntent());
		idle();
		return entry;
	}

	static List<String> shown(ListNote activity) {
		ListView view = activity.findViewById(R.id.noteList);
		List<String> notes = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) notes.add(((NoteView) view.getAdapter().getView(i, null, view)).getNote().toString());
		return notes;
	}

	/** Taps the note's row in the list. */
	static void tap(ListNote activity, long id) {
		ListView view = activity.findViewById(R.id.noteList);
		idle();
		for (int i = 0; i < view.getCount(); i++) {
			// Rows are found by note id, since their positions are not known in advance.
			if (view.getItemIdAtPosition(i) == id) view.performItemClick(view.getChildAt(i), i, id);
		}
		idle();
	}

	static NoteView row(ListNote activity, long id) {
		ListView view = activity.findViewById(R.id.noteList);
		for (int i = 0; i < view.getCount(); i++) {
			if (view.getAdapter().getItemId(i) == id) return (NoteView) view.getAdapter().getView(i, null, view);
		}
		return null;
	}

	/** Laid out at a phone's width as the list lays out its rows, the row's note text has room and shows the note. */
	static void showsText(NoteView row, String text) {
		// The row is laid out exactly 480 pixels across with free height; a zero width for the
		// note text would mean the row hides it.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		TextView note = row.findViewById(R.id.textNote);
		assertTrue(note.getWidth() > 0);
		assertEquals(text, note.getText().toString());
	}

	@Test
	public void createWritesEncryptedZipAndListsBackupsNewestFirstWithNoteCounts() throws Exception {
		note("one", null);
		BackupActivity backups = fromMenu(R.id.backups, BackupActivity.class);
		create(backups);
		note("two", null);
		note("three", null);
		create(backups);

		String[] rows = rows(backups);
		assertEquals(2, rows.length);
		// Newest first: the second backup, made after two more notes, is on top with 3 notes, and
		// the first shows the singular "1 note".
		assertTrue(rows[0], rows[0].matches("\\w{3} \\d+, \\d{4} \\d+:\\d\\d [AP]M 3 notes"));
		assertTrue(rows[1], rows[1].endsWith(" 1 note"));
		assertEquals(backups.getString(R.string.backup_msg_done), ShadowToast.getTextOfLatestToast());
		File folder = new File(Helper.getBackupDir(), "data/listnote");
		String[] files = folder.list();
		Arrays.sort(files);
		// Two backups leave four files, a .bak and an .id each; once sorted, a .bak comes just
		// before its .id.
		assertEquals(4, files.length);
		assertTrue(files[0].endsWith(".bak") && files[1].endsWith(".id"));
		String plain = Helper.getTempFilePath("check.zip");
		// The .bak file is encrypted; once decrypted it is a zip holding voicepad_data and
		// temp.inf.
		Helper.decryptFile(new File(folder, files[0]).getPath(), plain);
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(plain)) {
			zip.stream().forEach(e -> entries.add(e.getName()));
		}
		assertTrue(entries.toString(), entries.contains("voicepad_data") && entries.contains("temp.inf"));
	}

	@Test
	public void viewShowsBackupReadOnlyAndItsLockedNotesOpenWithItsPassword() throws Exception {
		password("secret");
		long plain = note("kept", null);
		long locked = note("hidden text", "secret");
		BackupActivity backups = fromMenu(R.id.backups, BackupActivity.class);
		create(backups);
		// Changes made after the backup must not show in the backup's view: a note trashed, one
		// added and the password changed.
		Helper.getDatabase().trashNote(plain);
		note("added later", null);
		password("other");

		choose(backups, 0, 0);
		ListNoteBackup view = started(backups, ListNoteBackup.class);
		assertEquals(Arrays.asList("hidden text", "kept"), shown(view));
		tap(view, plain);
		NoteView row = row(view, plain);
		assertTrue(row.isExpanded());
		// The backup view is read-only: an expanded row has no buttonStar and no
		// linearLayoutAlter.
		assertEquals(View.GONE, row.findViewById(R.id.buttonStar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.linearLayoutAlter).getVisibility());

		tap(view, locked);
		// The locked note opens with the password in force when the backup was made, not the
		// current one.
		enter(view, "secret", "ListNoteBackup");
		row = row(view, locked);
		assertTrue(row.isExpanded());
		showsText(row, "hidden text");

		// Reopened under the light theme, the plain note's row must still lay out its text.
		Helper.useLightTheme();
		choose(backups, 0, 0);
		showsText(row(started(backups, ListNoteBackup.class), plain), "kept");
	}

	@Test
	public void restoreMadeUnderCurrentPasswordRestoresAtOnceIntoTheReopenedDatabaseAndKeepsThePassword() throws Exception {
		BackupActivity backups = fromMenu(R.id.backups, BackupActivity.class);
		create(backups);
		// Restoring this first backup, made before any note was added, resets the notes; the list
		// is then rebuilt before the real scenario starts.
		choose(backups, 0, 1);
		list = Robolectric.buildActivity(ListNote.class).setup().get();
		password("secret");
		note("from backup", null);
		create(backups);
		note("made later", null);
		NoteDatabaseAdapter before = Helper.getDatabase();
		// Viewing the newer backup and closing that viewer must not disturb the later restore.
		choose(backups, 0, 0);
		Robolectric.buildActivity(ListNoteBackup.class, shadowOf(backups).getNextStartedActivityForResult().intent)
				.setup().pause().stop().destroy();

		choose(backups, 0, 1);
		// The backup was made under the current password, so no PasswordEntry is started.
		assertNull(shadowOf(backups).peekNextStartedActivityForResult());
		assertEquals(backups.getString(R.string.backup_msg_restore_done), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
		// Restoring reopens the database: Helper hands out a new adapter, and the reopened
		// ListNote uses it.
		assertNotSame(before, Helper.getDatabase());
		backups.onBackPressed();
		ListNote after = started(backups, ListNote.class);
		assertSame(Helper.getDatabase(), after.getNoteStore());
		// Only the backup's note is present, "made later" is gone, and the password still checks.
		assertEquals(Arrays.asList("from backup"), shown(after));
		assertTrue(Helper.isPasswordCorrect("secret"));
	}

	@Test
	public void restoreMadeUnderAnotherPasswordAsksForItAndAWrongOneRestoresNothing() throws Exception {
		password("secret");
		long locked = note("hidden text", "secret");
		BackupActivity backups = fromMenu(R.id.backups, BackupActivity.class);
		create(backups);
		Helper.getDatabase().trashNote(locked);
		password("other");
		note("live", null);

		choose(backups, 0, 1);
		// A wrong password leaves the live notes untouched.
		enter(backups, "wrong", "BackupActivity");
		assertEquals(Arrays.asList("live"), shown(Robolectric.buildActivity(ListNote.class).setup().get()));

		choose(backups, 0, 1);
		enter(backups, "secret", "BackupActivity");
		backups.onBackPressed();
		ListNote after = started(backups, ListNote.class);
		// The note trashed after the backup is back. The password is now the backup's, so "other"
		// fails and "secret" unlocks the note.
		assertEquals(Arrays.asList("hidden text"), shown(after));
		tap(after, locked);
		assertFalse(Helper.isPasswordCorrect("other"));
		enter(after, "secret", "ListNote");
		assertEquals("hidden text", Helper.decryptNote(row(after, locked).getNote()));
	}

	@Test
	public void deleteRemovesBackupFromListAndFolder() throws Exception {
		BackupActivity backups = fromMenu(R.id.backups, BackupActivity.class);
		create(backups);
		choose(backups, 0, 2);
		assertEquals(0, rows(backups).length);
		// Both files of the backup are removed.
		assertEquals(0, new File(Helper.getBackupDir(), "data/listnote").list().length);
	}

	@Test
	public void changedLocationTakesLaterBackupsAndListsThatFolder() throws Exception {
		String elsewhere = new File(Environment.getExternalStorageDirectory(), "elsewhere").getPath();
		Helper.setBackupDir(elsewhere);
		BackupActivity backups = fromMenu(R.id.backups, BackupActivity.class);
		create(backups);
		assertEquals(1, rows(backups).length);

		backups.findViewById(R.id.buttonBackupLocation).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The location dialog offers the external storage root first. Picking it moves later
		// backups there, and the list then shows only that folder.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), dialog.getListView().getAdapter().getItem(0).toString());
		shadowOf(dialog).clickOnItem(0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), Helper.getBackupDir());
		assertEquals(0, rows(backups).length);
		create(backups);
		assertEquals(1, rows(backups).length);
		assertEquals(2, new File(Helper.getBackupDir(), "data/listnote").list().length);
		// The earlier folder keeps its backup's two files.
		assertEquals(2, new File(elsewhere, "data/listnote").list().length);
	}

	@Test
	public void manageDataExportsDatabaseAndExampleData() throws Exception {
		ManageData data = fromMenu(R.id.manage_data, ManageData.class);
		File db = new File(Helper.getSqlDatabase().getPath());
		data.findViewById(R.id.buttonExportData).performClick();
		idle();
		assertEquals("Export successful!", ShadowToast.getTextOfLatestToast());
		// Exports land in a folder named 123Test, as a file starting with Backup- that has the
		// database file's byte length.
		File[] exported = new File(Environment.getExternalStorageDirectory(), "123Test").listFiles();
		assertTrue(exported[0].getName().startsWith("Backup-"));
		assertEquals(db.length(), exported[0].length());

		data.findViewById(R.id.buttonExportExampleData).performClick();
		idle();
		File example = new File(Environment.getExternalStorageDirectory(), "exampledata/exampledb");
		assertEquals(db.length(), example.length());
	}

	@Test
	public void withoutExternalStorageEachShowsItsMessageAndWritesNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		BackupActivity backups = fromMenu(R.id.backups, BackupActivity.class);
		create(backups);
		assertEquals(backups.getString(R.string.backup_error_external), ShadowToast.getTextOfLatestToast());
		ManageData data = fromMenu(R.id.manage_data, ManageData.class);
		for (int button : new int[] { R.id.buttonExportData, R.id.buttonExportExampleData }) {
			// Reset on each round so the second button cannot pass on the first one's toast.
			ShadowToast.reset();
			data.findViewById(button).performClick();
			idle();
			assertEquals("External storage is not available, unable to export data.", ShadowToast.getTextOfLatestToast());
		}
		// Neither screen wrote anything to the storage root.
		assertEquals(0, Environment.getExternalStorageDirectory().list().length);
	}
}
