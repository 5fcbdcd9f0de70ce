/*
 * Checks the note list as the launcher starts it: ordering, category filtering, per-row actions,
 * theme, the rate prompt and quick edit. Each test seeds the database through Helper before
 * building the activity, because the list reads notes and categories when it is created. The
 * static helpers are shared: EditNoteTest uses row. row builds a detached view for reading a note,
 * while shown lays out the real ListView so its attached rows can be clicked. contextItem calls
 * onContextItemSelected directly with a menu item that carries an AdapterContextMenuInfo, so no
 * long-press dialog is needed.
 */
package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.almelin.android.listnote.CategoryView;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.Note;
import com.almelin.android.listnote.NoteView;
import com.almelin.android.listnote.database.NoteDatabaseAdapter;
import com.almelin.android.listnotefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The note list, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ListNoteTest {

	static NoteView row(ListView list, int position) {
		// Builds a fresh view for the position with no view to recycle. It is good for reading the
		// note it shows, but it is not a child of the list.
		return (NoteView) list.getAdapter().getView(position, null, list);
	}

	@Test
	public void startShowsAllNotesNewestFirstAndCategoriesWithCounts() throws Exception {
		Helper.getDatabase().insertCategory("Work");
		Helper.getDatabase().createNote("Uncategorized", "buy milk", false);
		// The pause gives the second note a later time, so it is listed first.
		Thread.sleep(5);
		Helper.getDatabase().createNote("Work", "call Bob", false);

		ListNote activity = Robolectric.buildActivity(ListNote.class).setup().get();

		ListView list = activity.findViewById(R.id.noteList);
		assertEquals(2, list.getCount());
		NoteView newest = row(list, 0);
		assertEquals("call Bob", ((TextView) newest.findViewById(R.id.textNote)).getText().toString());
		// The collapsed row shows a date that is not empty.
		assertTrue(((TextView) newest.findViewById(R.id.dateCollapsed)).getText().length() > 0);
		assertEquals("buy milk", row(list, 1).getNote().toString());

		Spinner spinner = activity.findViewById(R.id.spinnerCategory);
		assertEquals("Uncategorized", activity.getSelectedCategory());
		assertEquals(2, spinner.getCount());
		CategoryView work = (CategoryView) spinner.getAdapter().getView(1, null, spinner);
		assertEquals("Work", work.getCategory().getName());
		assertEquals(1, work.getCategory().getCount());
		CategoryView all = (CategoryView) spinner.getAdapter().getView(0, null, spinner);
		// Position 0 of the spinner counts every note (2), while Work at 1 counts only its own
		// (1).
		assertEquals(2, all.getCategory().getCount());
	}

	static ListNote start() {
		ListNote activity = Robolectric.buildActivity(ListNote.class).setup().get();
		// Work the activity posts during setup, such as filling the list, runs before the caller
		// looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The row the list shows at a position, laid out as the user sees it. */
	static NoteView shown(ListNote activity, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// A ListView outside a window has no size, so it is measured and laid out at 480 by 800
		// pixels to create its child rows.
		activity.noteList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		activity.noteList.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, which matches the adapter position here
		// because the list is never scrolled.
		return (NoteView) activity.noteList.getChildAt(position);
	}

	static Note stored(long id) {
		android.database.Cursor cursor = Helper.getDatabase().fetchNote(id);
		Note note = NoteDatabaseAdapter.cursorToNote(cursor);
		cursor.close();
		return note;
	}

	static void contextItem(ListNote activity, int position, int itemId) {
		View row = shown(activity, position);
		// The menu info carries the row, the position and the row id of the adapter, just as a
		// long press would supply them, so the activity can find which note was chosen.
		final android.view.ContextMenu.ContextMenuInfo info = new android.widget.AdapterView.AdapterContextMenuInfo(
				row, position, activity.noteList.getItemIdAtPosition(position));
		activity.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	static void enter(EditText field) {
		field.requestFocus();
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Both key-down and key-up are sent, as a real key press would send them.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void enterInTheAddFieldAddsANoteToTheSelectedCategory() {
		Helper.getDatabase().insertCategory("Work");
		Helper.getDatabase().createNote("Uncategorized", "older", false);
		ListNote activity = start();
		// After the switch to Work, notes added from the field go to Work and the list shows only
		// Work's notes.
		activity.selectCategory(activity.findViewById(R.id.spinnerCategory), "Work", true);
		shadowOf(Looper.getMainLooper()).idle();

		activity.addTextField.setText("new idea");
		enter(activity.addTextField);
		assertEquals("", activity.addTextField.getText().toString());
		assertEquals(1, activity.noteList.getCount());
		assertEquals("Work", row(activity.noteList, 0).getNote().getCategory());
		assertEquals("new idea", row(activity.noteList, 0).getNote().toString());

		// Enter on the now empty field adds nothing, so the database still holds the older note
		// and the new one.
		enter(activity.addTextField);
		assertEquals(2, Helper.getDatabase().countAllNotes());
	}

	@Test
	public void missingRecognizerIsToldOnce() {
		start();
		// No recognizer is registered in this class, so the first start shows the
		// missing-recognizer notice.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Resetting the shadow clears the latest dialog, so the check below sees only dialogs from
		// the second start.
		ShadowDialog.reset();

		start();
		// After the notice has been confirmed once, it does not come back.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void choosingACategoryShowsOnlyItsNotes() {
		Helper.getDatabase().insertCategory("Work");
		Helper.getDatabase().createNote("Work", "report", false);
		Helper.getDatabase().createNote("Uncategorized", "milk", false);
		ListNote activity = start();
		Spinner spinner = activity.findViewById(R.id.spinnerCategory);

		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.noteList.getCount());
		assertEquals("report", row(activity.noteList, 0).getNote().toString());

		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, activity.noteList.getCount());
	}

	@Test
	public void starCrossAndTrashAreSaved() {
		long id = Helper.getDatabase().createNote("Uncategorized", "milk", false);
		ListNote activity = start();

		// Each star click toggles the flag in the database and on the row; clicking twice restores
		// it.
		shown(activity, 0).findViewById(R.id.buttonStar).performClick();
		assertTrue(stored(id).isStarred());
		assertTrue(shown(activity, 0).getNote().isStarred());
		shown(activity, 0).findViewById(R.id.buttonStar).performClick();
		assertFalse(stored(id).isStarred());

		// Crossing a note is a context-menu toggle; the second call clears it again.
		contextItem(activity, 0, R.id.item_cross);
		assertTrue(stored(id).isCompleted());
		assertTrue(shown(activity, 0).getNote().isCompleted());
		contextItem(activity, 0, R.id.item_cross);
		assertFalse(stored(id).isCompleted());

		// Trashing from the row removes the note from the list but keeps it in the database with
		// the trashed flag set.
		shown(activity, 0).findViewById(R.id.buttonDelete).performClick();
		assertTrue(stored(id).isTrashed());
		assertEquals(0, activity.noteList.getCount());
	}

	@Test
	public void tappingANoteOpensItExpandedAndTrashingThereClosesIt() {
		long id = Helper.getDatabase().createNote("Uncategorized", "milk\nand bread", false);
		ListNote activity = start();
		activity.noteList.performItemClick(shown(activity, 0), 0, id);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewFull.class.getName(), intent.getComponent().getClassName());
		// The full view shows the note expanded, with its edit date and both lines of its text.
		ViewFull view = Robolectric.buildActivity(ViewFull.class, intent).setup().get();
		NoteView row = shown(view, 0);
		assertTrue(row.isExpanded());
		assertEquals(View.VISIBLE, row.findViewById(R.id.dateAltered).getVisibility());
		assertEquals("milk\nand bread", ((TextView) row.findViewById(R.id.textNote)).getText().toString());

		// Trashing from the full view also closes that view and shows a toast.
		row.findViewById(R.id.buttonDelete).performClick();
		assertTrue(stored(id).isTrashed());
		assertTrue(view.isFinishing());
		assertEquals(view.getString(R.string.msg_note_trashed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theExpandedRowsSpinnerMovesTheNote() {
		Helper.getDatabase().insertCategory("Work");
		long id = Helper.getDatabase().createNote("Uncategorized", "report", false);
		ListNote activity = start();
		activity.openViewFull(id);
		ViewFull view = Robolectric.buildActivity(ViewFull.class, shadowOf(activity).getNextStartedActivity()).setup().get();

		Spinner categories = shown(view, 0).findViewById(R.id.spinnerEditCategory);
		// Position 1 of the expanded row's spinner is Work.
		categories.setSelection(1);
		// Laying out again runs the looper, so the selection listener fires and the move is saved.
		shown(view, 0);
		assertEquals("Work", stored(id).getCategory());
	}

	@Test
	public void themeChoiceIsKeptAndApplied() {
		Helper.getDatabase().createNote("Uncategorized", "milk", false);
		ListNote activity = start();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.theme));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Helper.isLightTheme());
		ListNote light = start();
		assertEquals(light.getResources().getColor(R.color.gray_darkest),
				((TextView) shown(light, 0).findViewById(R.id.textNote)).getCurrentTextColor());

		light.onOptionsItemSelected(new RoboMenuItem(R.id.theme));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Helper.isLightTheme());
	}

	@Test
	public void ratePromptComesOnTheFifthStartAfterThreeDaysAndNeverAgain() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
		// Marking the recognizer notice as already shown keeps it out of the dialog counts, so
		// every dialog counted is the rate prompt.
		Helper.listNoteEditor.putBoolean("showed_speech_recognizer_missing", true).commit();
		// Four starts raise launch_count to 4 and show nothing, because the first launch is still
		// recent.
		for (int i = 0; i < 4; i++) start();
		assertEquals(4, rater.getLong("launch_count", 0));
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		// Moving the first launch back 4 days (345,600,000 ms) lets the fifth start meet both the
		// launch count and the elapsed time.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();

		start();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		LinearLayout buttons = (LinearLayout) ((android.view.ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
		// The fourth child of the prompt's button row is the never button, checked by its label.
		Button never = (Button) buttons.getChildAt(3);
		assertEquals(activityString(R.string.rate_button3), never.getText().toString());
		never.performClick();
		assertFalse(prompt.isShowing());

		int shown = ShadowDialog.getShownDialogs().size();
		// After never is chosen, a further start shows no new dialog.
		start();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	static String activityString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void quickEditSavesOnConfirmOnly() {
		long id = Helper.getDatabase().createNote("Uncategorized", "milk", false);
		ListNote activity = start();

		contextItem(activity, 0, R.id.item_quick_edit);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.popupEdit)).setText("milk and eggs");
		// Cancel closes the popup without saving, so the stored text stays "milk".
		popup.findViewById(R.id.popupButtonCancel).performClick();
		assertEquals("milk", stored(id).toString());

		contextItem(activity, 0, R.id.item_quick_edit);
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.popupEdit)).setText("milk and eggs");
		// Confirm saves the popup text and updates the list row as well.
		popup.findViewById(R.id.popupButtonConfirm).performClick();
		assertEquals("milk and eggs", stored(id).toString());
		assertEquals("milk and eggs", row(activity.noteList, 0).getNote().toString());
	}
}
