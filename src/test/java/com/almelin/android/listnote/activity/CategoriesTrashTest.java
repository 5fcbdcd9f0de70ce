/*
 * Drives the note list through Robolectric to check its category and trash screens. Each test
 * first seeds the database, then builds the list, then opens a screen from the list's menu with
 * menu and hands that screen's result back with backToList. The started field links those two
 * calls, so each backToList needs an earlier menu call whose screen was started for a result.
 * Screens opened from those screens follow the same pattern: child and then reply. Dialogs,
 * context menus and toasts are read from Robolectric's shadows after idle runs the main looper.
 */
package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almelin.android.listnote.CategoryCount;
import com.almelin.android.listnote.CategoryView;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Categories and the trash, reached from the list's menu. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTrashTest {

	/**
	 * Set in setUp and used to seed categories and notes before startList builds the list, so the
	 * list's first query already sees them.
	 */
	private NoteDatabaseAdapter db;
	/**
	 * Set by startList and used again by menu and backToList to pause and resume the same list
	 * instance.
	 */
	private ActivityController<ListNote> controller;
	private ListNote list;
	/**
	 * Record of the last screen the list started for a result; backToList reads its intent. It
	 * stays null when the menu entry used plain startActivity.
	 */
	private IntentForResult started;

	@Before
	public void setUp() {
		db = Helper.getDatabase();
	}

	private void startList() {
		// setup() takes the activity through create, start and resume, so its spinner, note list
		// and options menu exist before any test touches them.
		controller = Robolectric.buildActivity(ListNote.class).setup();
		list = controller.get();
	}

	/** Picks a menu entry of the list; the screen it starts is built and shown. */
	private <T extends Activity> T menu(int itemId, Class<T> screen) {
		shadowOf(list).clickMenuItem(itemId);
		// The list pauses as if the new screen covered it, so the resume in backToList matches a
		// real return to the front.
		controller.pause();
		started = shadowOf(list).getNextStartedActivityForResult();
		// A menu entry may start its screen either for a result or plainly, so both queues are
		// checked. Only screens started for a result can be passed to backToList afterwards.
		Intent intent = started != null ? started.intent : shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen closed: its result goes back to the list, which comes to the front again. */
	private void backToList(Activity screen) {
		assertTrue(screen.isFinishing());
		// The request intent, result code and result intent are fed to the list's
		// onActivityResult, as the platform does when the screen finishes.
		shadowOf(list).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		controller.resume();
		// Refreshes that the list posts after the result run here, so the asserts that follow see
		// the updated spinner and rows.
		idle();
	}

	/** The screen another one started for a result, built and shown. */
	private static <T extends Activity> T child(Activity parent, Class<T> screen) {
		// Peeks without removing the record, so reply can later take the same entry off the queue;
		// each child call is meant to be paired with one reply.
		Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** That screen closed: its result goes back to the one that started it. */

	private static void reply(Activity parent, Activity screen) {
		assertTrue(screen.isFinishing());
		// Consumes the pending record that child only peeked at and hands the result to the
		// parent's onActivityResult.
		shadowOf(parent).receiveResult(shadowOf(parent).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void idle() {
		// Runs every task already posted to the main looper, such as adapter refreshes and dialog
		// callbacks, before the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void enter(EditText field, String text) {
		field.setText(text);
		// Only the key-down of Enter is sent, and the screens here submit on it; backToList then
		// expects them to be finishing.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Long-presses a row and picks an entry of its context menu. */
	private static void contextMenu(ListView rows, int position, int itemId) {
		// Pending layout work has to run first so the row at the position exists as a child of the
		// list.
		idle();
		rows.getChildAt(position).performLongClick();
		// Robolectric shows the context menu as an alert dialog whose list items are MenuItem
		// objects, so entries are found by id rather than by position.
		pickMenuItem(itemId);
	}

	private static void pickMenuItem(int itemId) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = dialog.getListView();
		// Walks the dialog's entries and clicks the first one with a matching id; if none matches,
		// for example when the screen hides that entry, the test fails with an AssertionError.
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static CategoryCount row(AdapterView<?> rows, int position) {
		// Builds a fresh view for the position with no view to recycle, which works for both the
		// spinner and the category ListView, and reads the CategoryCount it shows.
		return ((CategoryView) rows.getAdapter().getView(position, null, rows)).getCategory();
	}

	private Spinner spinner() {
		return list.findViewById(R.id.spinnerCategory);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private String string(int id) {
		return list.getString(id);
	}

	private void lockedNote(String category, String text) {
		long id = db.createNote(category, text, false);
		Cursor cursor = db.fetchNote(id);
		Note note = NoteDatabaseAdapter.cursorToNote(cursor);
		cursor.close();
		// The note is locked with "password", which is the value the delete test later enters to
		// get past PasswordEntry.
		assertTrue(db.lockNote(note, "password"));
	}

	@Test
	public void addCategoryAppearsInSpinnerWithNoNotesOnce() {
		startList();
		AddCategory add = menu(R.id.add_category, AddCategory.class);
		// The first name goes in through Enter, so the spinner has Uncategorized at 0 and the new,
		// empty Work at 1.
		enter(add.editText, "Work");
		backToList(add);
		assertEquals(2, spinner().getCount());
		assertEquals("Work", row(spinner(), 1).getName());
		assertEquals(0, row(spinner(), 1).getCount());

		// " wORK " differs from Work only in case and surrounding spaces, and "  " is blank; both
		// use the OK button, and the spinner still has 2 entries after them.
		for (String name : new String[] { " wORK ", "  " }) {
			add = menu(R.id.add_category, AddCategory.class);
			add.editText.setText(name);
			add.findViewById(R.id.buttonCategoryOk).performClick();
			backToList(add);
		}
		assertEquals(2, spinner().getCount());
	}

	@Test
	public void categoriesScreenListsCountsAndTapShowsThatCategory() {
		db.insertCategory("Work");
		db.insertCategory("Home");
		db.createNote("Work", "report", false);
		db.createNote("Work", "call Bob", false);
		db.createNote("Uncategorized", "buy milk", false);
		startList();

		ManageCategories screen = menu(R.id.manage_categories, ManageCategories.class);
		ListView rows = screen.findViewById(R.id.categoryList);
		assertEquals(3, rows.getCount());
		assertEquals("Uncategorized", row(rows, 0).getName());
		// Row 0 is Uncategorized and carries the total over all categories: 3 here, although only
		// one note is filed under it.
		assertEquals(3, row(rows, 0).getCount());
		assertEquals("Work", row(rows, 1).getName());
		assertEquals(2, row(rows, 1).getCount());
		// Home was inserted after Work and has no notes, so its count is 0.
		assertEquals(0, row(rows, 2).getCount());

		// Tapping a row only sets the goto_category extra on the result; the list applies it once
		// backToList delivers the result.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		assertEquals("Work", shadowOf(screen).getResultIntent().getStringExtra("goto_category"));
		backToList(screen);
		assertEquals("Work", list.getSelectedCategory());
		assertEquals(2, list.noteList.getCount());
	}

	@Test
	public void renameMovesNotesRefusesExistingNamesAndUncategorized() {
		db.insertCategory("Work");
		db.insertCategory("Home");
		db.createNote("Work", "report", false);
		startList();
		// Selecting Work on the list first shows that returning from the categories screen resets
		// the selection to Uncategorized.
		spinner().setSelection(1);
		idle();
		assertEquals(1, list.noteList.getCount());

		ManageCategories screen = menu(R.id.manage_categories, ManageCategories.class);
		ListView rows = screen.findViewById(R.id.categoryList);
		contextMenu(rows, 1, R.id.category_rename);
		RenameCategory rename = child(screen, RenameCategory.class);
		assertEquals("Work", rename.editText.getText().toString());
		enter(rename.editText, "Job");
		reply(screen, rename);
		// The row at position 1 shows the new name without the screen being rebuilt, and the note
		// moved along with the name.
		assertEquals("Job", row(rows, 1).getName());
		assertEquals(1, db.countNotesInCategory("Job"));
		assertEquals(0, db.countNotesInCategory("Work"));

		contextMenu(rows, 1, R.id.category_rename);
		rename = child(screen, RenameCategory.class);
		// "home" matches the existing Home only when case is ignored, yet it is refused with the
		// exists toast and Job keeps its name.
		enter(rename.editText, "home");
		reply(screen, rename);
		assertEquals(string(R.string.manage_categories_msg_exists), toast());
		assertEquals("Job", row(rows, 1).getName());

		// Uncategorized cannot be renamed: a toast appears and no rename screen is started.
		contextMenu(rows, 0, R.id.category_rename);
		assertEquals(string(R.string.manage_categories_msg_uncategorized), toast());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		screen.finish();
		backToList(screen);
		assertEquals("Uncategorized", list.getSelectedCategory());
		assertEquals("Job", row(spinner(), 1).getName());
		// Uncategorized shows every note, so the single note now in Job still appears.
		assertEquals(1, list.noteList.getCount());
	}

	@Test
	public void deleteTrashesNotesAndAsksPasswordForLockedOnes() {
		db.insertCategory("Work");
		db.insertCategory("Secret");
		db.createNote("Work", "report", false);
		lockedNote("Secret", "pin 1234");
		db.createNote("Uncategorized", "buy milk", false);
		startList();
		spinner().setSelection(1);
		idle();

		ManageCategories screen = menu(R.id.manage_categories, ManageCategories.class);
		ListView rows = screen.findViewById(R.id.categoryList);
		// Work holds only unlocked notes, so a single confirmation deletes it and its row goes,
		// leaving Uncategorized and Secret.
		contextMenu(rows, 1, R.id.category_delete);
		confirm();
		assertEquals(string(R.string.manage_categories_msg_deleted), toast());
		assertFalse(db.categoryExists("Work"));
		assertEquals(2, rows.getCount());

		// Secret holds a locked note, so deleting it opens PasswordEntry with ManageCategories as
		// its class_name extra. With "wrong" the category stays (the comparison is true); with
		// "password" it goes (the comparison is false).
		for (String password : new String[] { "wrong", "password" }) {
			contextMenu(rows, 1, R.id.category_delete);
			confirm();
			PasswordEntry entry = child(screen, PasswordEntry.class);
			assertEquals("ManageCategories", entry.getIntent().getStringExtra("class_name"));
			entry.passwordField.setText(password);
			entry.findViewById(R.id.buttonSubmit).performClick();
			reply(screen, entry);
			assertEquals(password.equals("wrong"), db.categoryExists("Secret"));
		}
		// Deleting the two categories moved both of their notes to the trash rather than removing
		// them.
		Cursor trashed = db.queryTrashed();
		assertEquals(2, trashed.getCount());
		trashed.close();

		// Uncategorized, now the only row, is refused with a toast and stays, so the count remains
		// 1.
		contextMenu(rows, 0, R.id.category_delete);
		confirm();
		assertEquals(string(R.string.manage_categories_msg_uncategorized), toast());
		assertEquals(1, rows.getCount());

		screen.finish();
		backToList(screen);
		assertEquals("Uncategorized", list.getSelectedCategory());
		assertEquals(1, spinner().getCount());
		assertEquals(1, list.noteList.getCount());
	}

	@Test
	public void moveNotesToAnotherCategoryButNotOntoItself() {
		db.insertCategory("Work");
		db.insertCategory("Home");
		db.createNote("Work", "report", false);
		db.createNote("Work", "call Bob", false);
		startList();

		ManageCategories screen = menu(R.id.manage_categories, ManageCategories.class);
		ListView rows = screen.findViewById(R.id.categoryList);
		contextMenu(rows, 1, R.id.category_move);
		// Dialog item positions follow the category rows here, so item 1 is Work itself and only
		// shows the same-category toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(string(R.string.msg_category_same), toast());
		assertEquals(2, db.countNotesInCategory("Work"));

		contextMenu(rows, 1, R.id.category_move);
		// Item 2 is Home: both notes move, and row 2 of the list shows the new count.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(0, db.countNotesInCategory("Work"));
		assertEquals(2, db.countNotesInCategory("Home"));
		assertEquals(2, row(rows, 2).getCount());
	}

	@Test
	public void trashListsNewestFirstRestoresDeletesAndEmpties() throws Exception {
		db.createNote("Uncategorized", "keep", false);
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = db.createNote(i == 0 ? "Work" : "Uncategorized", "note " + i, false);
			// The pause lets each trashing happen at a later time than the one before, so the
			// newest-first order is fixed: note 2, note 1, note 0.
			Thread.sleep(5);
			db.trashNote(ids[i]);
		}
		startList();
		// Only the untrashed "keep" note is on the list.
		assertEquals(1, list.noteList.getCount());

		ManageTrash trash = menu(R.id.view_trash, ManageTrash.class);
		ListView rows = trash.findViewById(R.id.trashList);
		idle();
		assertEquals(3, rows.getCount());
		assertEquals("note 2", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		// The oldest trashed note, note 0, is last and carries its database id as the row id.
		assertEquals(ids[0], rows.getItemIdAtPosition(2));

		// Tapping a trash row opens a menu. Restoring note 0 brings back its Work category, which
		// was never inserted as a category.
		rows.performItemClick(rows.getChildAt(2), 2, ids[0]);
		pickMenuItem(R.id.trash_restore);
		assertEquals(2, rows.getCount());
		assertTrue(db.categoryExists("Work"));
		// Row 0 is note 2; deleting it removes it for good.
		rows.performItemClick(rows.getChildAt(0), 0, ids[2]);
		pickMenuItem(R.id.trash_delete);
		assertEquals(1, rows.getCount());

		trash.findViewById(R.id.buttonEmptyTrash).performClick();
		confirm();
		assertEquals(0, rows.getCount());
		assertEquals(2, db.countAllNotes());
		// The search table also holds only the 2 notes left, keep and note 0, so emptying the
		// trash removed their search rows as well.
		Cursor search = db.getDatabase().rawQuery("select _id from note_search", null);
		assertEquals(2, search.getCount());
		search.close();

		trash.finish();
		// The trash screen is not passed through backToList; the list only resumes and shows the
		// restored note and category.
		controller.resume();
		assertEquals(2, list.noteList.getCount());
		assertEquals(2, spinner().getCount());
	}
}
