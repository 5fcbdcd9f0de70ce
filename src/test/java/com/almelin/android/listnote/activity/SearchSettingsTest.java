package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.SpeechWidgetProvider;
import com.almelin.android.listnote.SpeechWidgetProviderLarge;
import com.almelin.android.listnote.VoiceSearchWidgetProvider;
import com.almelin.android.listnotefree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Search, settings, sharing and printing a category, the print dialog and the widgets. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {

	/**
	 * The application context, used here to build explicit intents, to reach system services and
	 * to read the intents started from outside an activity.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void runTasksInline() {
		// AsyncTask work runs in place, so its result is posted before the test idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		// Moves the paused main looper's clock forward 100 ms and runs whatever is due by then, so
		// work posted with a short delay has run as well as work already queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static List<String> shown(ListNote activity) {
		ListView list = activity.findViewById(R.id.noteList);
		List<String> notes = new ArrayList<>();
		// Collects the note text of each row the list's adapter counts, in list order.
		for (int i = 0; i < list.getCount(); i++) notes.add(ListNoteTest.row(list, i).getNote().toString());
		return notes;
	}

	static String status(Activity activity) {
		// The status bar's text, where search shows its result line and the full view shows the
		// note.
		return ((TextView) activity.findViewById(R.id.statusBar)).getText().toString();
	}

	static long note(String category, String text) {
		return Helper.getDatabase().createNote(category, text, false);
	}

	/** Returns the id of "buy groceries"; "grow beans" is in the trash. */
	static long seed() {
		note("Uncategorized", "call Bob");
		// "grow beans" matches "gro" but is trashed, so a search showing only "buy groceries" also
		// shows that trashed notes are left out.
		Helper.getDatabase().trashNote(note("Uncategorized", "grow beans"));
		return note("Uncategorized", "buy groceries");
	}

	static Intent search(String query) {
		// An explicit intent to SearchActivity with the query in the extra that the search system
		// fills.
		return new Intent(app(), SearchActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	@Test
	public void searchListsTheNotesWithAWordStartingWithTheQuery() {
		seed();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("gro")).setup();
		assertEquals(Arrays.asList("buy groceries"), shown(controller.get()));
		assertEquals("Notes found for \"gro\"", status(controller.get()));

		// A stray quote is no FTS syntax error.
		controller.newIntent(search("\"gro"));
		assertEquals(Arrays.asList("buy groceries"), shown(controller.get()));
		// A miss leaves the list empty and puts a "No notes found" line in the status bar.
		controller.newIntent(search("zebra"));
		assertEquals(0, shown(controller.get()).size());
		assertEquals("No notes found for \"zebra\"", status(controller.get()));
	}

	@Test
	public void suggestionOpensTheNoteInTheFullView() throws Exception {
		long id = seed();
		// The search system reads the searchable xml and asks its suggestion provider.
		SearchableInfo searchable = ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
				from(Context.class, app()), from(ActivityInfo.class, app().getPackageManager().getActivityInfo(
						new ComponentName(app(), SearchActivity.class), PackageManager.GET_META_DATA)), from(int.class, 0));
		// getSuggestions is hidden too; it queries the provider named in the searchable xml with
		// the typed text.
		Cursor suggestions = ReflectionHelpers.callInstanceMethod(app().getSystemService(SearchManager.class),
				"getSuggestions", from(SearchableInfo.class, searchable), from(String.class, "Gro"));
		String dataId = null;
		while (suggestions.moveToNext()) {
			String text = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			// Every suggestion must have a word starting with "gro" even though "Gro" was typed,
			// so suggestion matching ignores case.
			assertTrue(text, text.matches("(.* )?gro.*"));
			if (text.equals("buy groceries")) dataId = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		}
		assertEquals(String.valueOf(id), dataId);

		// Builds the intent the system fires for a picked suggestion: the searchable's suggest
		// action, with its data uri plus "/" and the row's data id.
		Intent picked = new Intent(searchable.getSuggestIntentAction(),
				Uri.parse(searchable.getSuggestIntentData() + "/" + dataId)).setClass(app(), SearchActivity.class);
		SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, picked).setup().get();
		Intent view = shadowOf(searchActivity).getNextStartedActivity();
		assertEquals(ViewFull.class.getName(), view.getComponent().getClassName());
		// SearchActivity hands the pick on to ViewFull and finishes itself, so it leaves no
		// results page behind.
		assertTrue(searchActivity.isFinishing());
		ViewFull full = Robolectric.buildActivity(ViewFull.class, view).setup().get();
		assertEquals(Arrays.asList("buy groceries"), shown(full));
		assertEquals("buy groceries", status(full));
	}

	// ----- settings -----

	static MyPreferencesActivity openSettings() {
		// Settings are opened from the list's menu, so the preferences get the same intent the
		// list sends.
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.settings);
		return Robolectric.buildActivity(MyPreferencesActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Taps a preference in the settings list; a dialog it opens is shown before this returns. */
	static void tap(MyPreferencesActivity settings, String key) {
		// Positions in the root adapter count every item, categories included, so the index is
		// found by comparing each item with the preference object.
		PreferenceScreen screen = settings.getPreferenceScreen();
		int i = 0;
		while (screen.getRootAdapter().getItem(i) != settings.findPreference(key)) i++;
		settings.getListView().performItemClick(null, i, i);
		idle();
	}

	@Test
	public void settingsShowProDisabledAndContinuousSpeechSwapsTheSilenceSettings() {
		MyPreferencesActivity settings = openSettings();
		// Paid-version preferences are shown but disabled, and the quick-widget preference is
		// absent from this build.
		for (String pro : new String[] { "pref_ads", "pref_cloud_print", "pref_note_sep", "pref_note_sep_num" }) {
			assertFalse(pro, settings.findPreference(pro).isEnabled());
		}
		assertNull(settings.findPreference("pref_quick_widget"));
		// With continuous speech off, a single silence setting is listed.
		assertNotNull(settings.findPreference("pref_silence_duration"));
		assertNull(settings.findPreference("pref_silence_duration_long"));

		// Turning continuous speech on swaps the single setting for a quick and a long one;
		// turning it off swaps them back.
		tap(settings, "pref_speech_continuous");
		assertTrue(Helper.isSpeechContinuous());
		assertNull(settings.findPreference("pref_silence_duration"));
		assertNotNull(settings.findPreference("pref_silence_duration_quick"));
		assertNotNull(settings.findPreference("pref_silence_duration_long"));

		tap(settings, "pref_speech_continuous");
		assertFalse(Helper.isSpeechContinuous());
		assertNotNull(settings.findPreference("pref_silence_duration"));
		assertNull(settings.findPreference("pref_silence_duration_quick"));
	}

	@Test
	public void pickedLanguageIsSavedAndTheSettingsReopenInIt() {
		MyPreferencesActivity settings = openSettings();
		ListPreference locale = (ListPreference) settings.findPreference("pref_locale");
		tap(settings, "pref_locale");
		// The language already in use changes nothing.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Arrays.asList(locale.getEntryValues()).indexOf("en"));
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		tap(settings, "pref_locale");
		// German is found by its entry value, and its entry shows the language's own name.
		int german = Arrays.asList(locale.getEntryValues()).indexOf("de");
		assertEquals("Deutsch", locale.getEntries()[german]);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(german);
		idle();

		assertEquals("de", Helper.listNotePrefs.getString("pref_locale", null));
		// The screen is restarted from the application context, and the new instance runs with a
		// "de" configuration.
		Intent reopened = shadowOf(app()).getNextStartedActivity();
		MyPreferencesActivity again = Robolectric.buildActivity(MyPreferencesActivity.class, reopened).setup().get();
		assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("de", ((ListPreference) again.findPreference("pref_locale")).getValue());
	}

	@Test
	public void speechLanguagesStayDisabledUntilTheRecognizerAnswersThenListItsLanguages() {
		// The speech-language list stays disabled while no recognizer has answered the broadcast.
		assertFalse(openSettings().findPreference("pref_locale_speech").isEnabled());

		// The recognizer answers the ordered language-details broadcast with its languages.
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
						new ArrayList<>(Arrays.asList("en-US", "cmn-Hans-CN")));
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
		// A freshly built settings screen sends the broadcast again, so it lists both tags, each
		// shown by its own language's display name.
		ListPreference speech = (ListPreference) openSettings().findPreference("pref_locale_speech");
		assertTrue(speech.isEnabled());
		assertEquals(Arrays.asList("en-US", "cmn-Hans-CN"), Arrays.asList(speech.getEntryValues()));
		assertEquals(Arrays.asList("English (United States)", "中文 (中国)"), Arrays.asList(speech.getEntries()));
	}

	static SeekBar findSeekBar(View view) {
		// Searches depth first and returns the first SeekBar found, or null when the tree holds
		// none.
		if (view instanceof SeekBar) return (SeekBar) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SeekBar bar = findSeekBar(((ViewGroup) view).getChildAt(i));
			if (bar != null) return bar;
		}
		return null;
	}

	/** Opens a silence setting and drags its bar to the value; returns the value it shows. */
	static String slide(MyPreferencesActivity settings, String key, int value) {
		tap(settings, key);
		// The bar sits in the dialog's view tree, and the text beside it is its parent's second
		// child.
		SeekBar bar = findSeekBar(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		bar.setProgress(value);
		return ((TextView) ((ViewGroup) bar.getParent()).getChildAt(1)).getText().toString();
	}

	@Test
	public void silenceSeekBarsStoreAtLeast300AndTheLongOneShowsInfinityAtItsMaximum() {
		// Continuous speech must be on before the settings open, or the quick and long settings
		// are not listed.
		Helper.listNoteEditor.putBoolean("pref_speech_continuous", true).commit();
		MyPreferencesActivity settings = openSettings();
		// A value of 100 is stored and shown as 300, the floor; at 30000, its top value, the long
		// bar shows the infinity sign and counts as a long silence.
		assertEquals("300 ms", slide(settings, "pref_silence_duration_quick", 100));
		assertEquals(300, Helper.getSilenceDurationQuick());

		assertEquals("\u221e", slide(settings, "pref_silence_duration_long", 30000));
		assertEquals(30000, Helper.getSilenceDurationLong());
		assertTrue(Helper.isLongSilence());
	}

	/** The count a category row shows in the view, or null where it shows none. */
	static String count(View row, int view) {
		TextView count = row.findViewById(view);
		// A count view that is not VISIBLE gives null, whatever its text holds.
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
	}

	@Test
	public void noteCountsShowInTheCategorySpinnersOnlyWhileTheSettingIsOn() {
		note("Uncategorized", "call Bob");
		ActivityController<ListNote> list = Robolectric.buildActivity(ListNote.class).setup();
		idle();
		Spinner spinner = list.get().findViewById(R.id.spinnerCategory);
		// The selected view shows the count in brackets and the drop-down row shows it bare; a
		// pause and resume keeps it.
		assertEquals("(1)", count(spinner.getSelectedView(), R.id.categoryNumNotesSelected));
		list.pause().resume();
		idle();
		assertEquals("(1)", count(spinner.getSelectedView(), R.id.categoryNumNotesSelected));
		assertEquals("1", count(spinner.getAdapter().getDropDownView(0, null, spinner), R.id.categoryNumNotes));

		// Tapping the checkbox turns the setting off; a new list is built so it reads the new
		// value.
		tap(openSettings(), "pref_num_notes");
		assertFalse(Helper.isNumNotes());
		ListNote off = Robolectric.buildActivity(ListNote.class).setup().get();
		idle();
		spinner = off.findViewById(R.id.spinnerCategory);
		assertNull(count(spinner.getSelectedView(), R.id.categoryNumNotesSelected));
		assertNull(count(spinner.getSelectedView(), R.id.categoryNumNotes));
		assertNull(count(spinner.getAdapter().getDropDownView(0, null, spinner), R.id.categoryNumNotes));
		// Nor does the categories screen.
		shadowOf(off).clickMenuItem(R.id.manage_categories);
		// The categories screen is started for a result, so it is taken from the for-result queue.
		ListView categories = Robolectric.buildActivity(ManageCategories.class, shadowOf(off).getNextStartedActivityForResult().intent)
				.setup().get().findViewById(R.id.categoryList);
		assertNull(count(categories.getAdapter().getView(0, null, categories), R.id.categoryNumNotes));
	}

	// ----- sharing and printing a category -----

	static ListNote listShowing(String category) {
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		// Selects the category by name in the spinner, then idles so the list reloads for it.
		list.selectCategory((Spinner) list.findViewById(R.id.spinnerCategory), category, true);
		idle();
		return list;
	}

	@Test
	public void shareCategorySendsEveryNoteOfItAndAnEmptyCategorySaysSo() {
		Helper.getDatabase().insertCategory("Work");
		Helper.getDatabase().insertCategory("Empty");
		note("Work", "call Bob");
		note("Work", "send report");
		note("Uncategorized", "buy milk");
		ListNote list = listShowing("Work");
		shadowOf(list).clickMenuItem(R.id.share_category);
		idle();
		// The started intent is a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
		Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// Only notes of the shown category go into the text; the "milk" note is in another
		// category.
		assertTrue(text, text.contains("call Bob") && text.contains("send report") && !text.contains("milk"));

		// For a category with no notes, share and print each show an error toast and start
		// nothing.
		list = listShowing("Empty");
		shadowOf(list).clickMenuItem(R.id.share_category);
		idle();
		assertEquals(list.getString(R.string.share_category_msg_error), ShadowToast.getTextOfLatestToast());
		shadowOf(list).clickMenuItem(R.id.print_category);
		idle();
		assertEquals(list.getString(R.string.print_category_msg_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void printCategoryHandsTheTextToThePrintPageAndItsCloseMessageClosesIt() throws Exception {
		Helper.getDatabase().insertCategory("Work");
		note("Work", "call Bob");
		// The non-ASCII note checks that the text survives the base64 and UTF-8 round trip below.
		note("Work", "süße Grüße");
		ListNote list = listShowing("Work");
		shadowOf(list).clickMenuItem(R.id.print_category);
		idle();
		PrintDialogActivity activity = Robolectric.buildActivity(PrintDialogActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertTrue(page, page.startsWith("https://"));

		List<String> scripts = new ArrayList<>();
		// Overrides loadUrl to record the javascript: URLs the page client injects instead of
		// running them.
		WebView recorder = new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
			}
		};
		// Another page (a sign-in, say) gets nothing; once the print page has loaded, the client hands it the document through AndroidPrintDialog.
		shadowOf(webView).getWebViewClient().onPageFinished(recorder, "https://accounts.example.com/");
		// A page other than the print page gets no script.
		assertEquals(0, scripts.size());
		shadowOf(webView).getWebViewClient().onPageFinished(recorder, page);
		PrintDialogCallback dialog = (PrintDialogCallback) shadowOf(webView).getJavascriptInterface("AndroidPrintDialog");
		// Each method of the callback must be called in the injected script and must carry
		// @JavascriptInterface, or the page could not reach it.
		for (Method method : PrintDialogCallback.class.getDeclaredMethods()) {
			assertTrue(scripts.toString(), scripts.toString().contains("AndroidPrintDialog." + method.getName() + "("));
			assertNotNull(method.getName(), method.getAnnotation(JavascriptInterface.class));
		}
		assertEquals("text/plain", dialog.getType());
		assertEquals("Work", dialog.getTitle());
		assertEquals("base64", dialog.getEncoding());
		// The content is the category's text in UTF-8, then base64.
		String text = new String(Base64.getDecoder().decode(dialog.getContent()), "UTF-8");
		assertTrue(text, text.contains("call Bob") && text.contains("süße Grüße"));

		// Only the close message finishes the activity; the load message leaves it open.
		dialog.onPostMessage("cp-dialog-on-load");
		assertFalse(activity.isFinishing());
		dialog.onPostMessage("cp-dialog-on-close");
		assertTrue(activity.isFinishing());
	}

	// ----- widgets -----

	/** Places the widget, taps its view and starts the list with the intent the tap sends. */
	static ActivityController<ListNote> tapWidget(Class<? extends AppWidgetProvider> provider, int layout, int view) {
		// Registers an activity for ACTION_RECOGNIZE_SPEECH, so the app sees a recognizer
		// installed.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		// createWidget runs the provider's update and inflates its layout, so the click sends the
		// pending intent the provider set on that view.
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider, layout);
		shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id).findViewById(view).performClick();
		return Robolectric.buildActivity(ListNote.class, shadowOf(app()).getNextStartedActivity()).setup();
	}

	/** The recognizer hears the words and hands them back for the request it was started with. */
	static IntentForResult speak(ListNote list, String words) {
		// Takes the recognizer request the list started and answers it with the words as the
		// single result.
		IntentForResult speech = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
		shadowOf(list).receiveResult(speech.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
		return speech;
	}

	@Test
	public void speechWidgetsStartSpeechForANewNote() {
		// The list is paused before the result arrives and resumed after, as when the recognizer
		// returns; the spoken words become a note with a capital first letter.
		ActivityController<ListNote> small = tapWidget(SpeechWidgetProvider.class, R.layout.widget_speech, R.id.logo).pause();
		assertEquals(ListNote.REQUEST_SPEECH, speak(small.get(), "buy milk").requestCode);
		small.resume();
		assertEquals(Arrays.asList("Buy milk"), shown(small.get()));

		// In continuous speech mode the full editor opens on a new note and starts listening.
		Helper.listNoteEditor.putBoolean("pref_speech_continuous", true).commit();
		ListNote large = tapWidget(SpeechWidgetProviderLarge.class, R.layout.widget_speech_large, R.id.linearLayoutWidget1).get();
		Intent editor = shadowOf(large).getNextStartedActivity();
		assertEquals(EditNoteFull.class.getName(), editor.getComponent().getClassName());
		// The editor gets an empty new note and is told to start recognition at once.
		assertTrue(editor.getBooleanExtra("is_new_note", false) && editor.getBooleanExtra("cmd_start_recognition", false));
		assertEquals("", editor.getSerializableExtra("note_object").toString());
	}

	@Test
	public void silenceDurationGoesWithTheSpeechRequest() {
		// The 2500 chosen on the slider is sent with the recognizer request as the
		// complete-silence length in milliseconds.
		assertEquals("2500 ms", slide(openSettings(), "pref_silence_duration", 2500));
		ListNote list = tapWidget(SpeechWidgetProvider.class, R.layout.widget_speech, R.id.logo).get();
		assertEquals(2500L, shadowOf(list).getNextStartedActivityForResult().intent
				.getLongExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 0));
	}

	@Test
	public void voiceSearchWidgetSearchesForTheSpokenWordsInTheSpeechLanguage() {
		// With no recognizer installed, voice search starts nothing.
		Intent voiceSearch = new Intent(app(), ListNote.class).setAction("start_voice_search");
		assertNull(shadowOf(Robolectric.buildActivity(ListNote.class, voiceSearch).setup().get()).getNextStartedActivityForResult());
		seed();
		// The chosen speech language goes in the request's EXTRA_LANGUAGE.
		Helper.listNoteEditor.putString("pref_locale_speech", "en-GB").commit();
		ListNote list = tapWidget(VoiceSearchWidgetProvider.class, R.layout.widget_voice_search, R.id.logo).get();
		IntentForResult speech = speak(list, "groceries");
		assertEquals(ListNote.REQUEST_VOICE_SEARCH, speech.requestCode);
		assertEquals("en-GB", speech.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// The spoken words become a search intent whose results list the matching note.
		Intent search = shadowOf(list).getNextStartedActivity();
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		assertEquals(Arrays.asList("buy groceries"), shown(results));
	}
}
