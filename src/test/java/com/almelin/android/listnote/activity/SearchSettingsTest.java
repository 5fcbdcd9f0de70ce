package com.almelin.android.listnote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.speech.RecognizerIntent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.ListNoteProvider;
import com.almelin.android.listnote.SpeechWidgetProvider;
import com.almelin.android.listnote.SpeechWidgetProviderLarge;
import com.almelin.android.listnote.VoiceSearchWidgetProvider;
import com.almelin.android.listnotefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** Search, settings, sharing and printing a category, the print dialog and the widgets. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingsTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	static List<String> shown(ListNote activity) {
		ListView list = activity.findViewById(R.id.noteList);
		List<String> notes = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) notes.add(ListNoteTest.row(list, i).getNote().toString());
		return notes;
	}

	static String status(Activity activity) {
		return ((TextView) activity.findViewById(R.id.statusBar)).getText().toString();
	}

	static Intent search(String query) {
		return new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
	}

	static long seed() {
		long groceries = Helper.getDatabase().createNote("Uncategorized", "buy groceries", false);
		Helper.getDatabase().createNote("Uncategorized", "call Bob", false);
		long trashed = Helper.getDatabase().createNote("Uncategorized", "grow beans", false);
		Helper.getDatabase().trashNote(trashed);
		return groceries;
	}

	@Test
	public void searchListsTheNotesWithAWordStartingWithTheQuery() {
		seed();
		org.robolectric.android.controller.ActivityController<SearchActivity> controller =
				Robolectric.buildActivity(SearchActivity.class, search("gro")).setup();
		assertEquals(Arrays.asList("buy groceries"), shown(controller.get()));
		assertEquals("Notes found for \"gro\"", status(controller.get()));

		controller.newIntent(search("zebra"));
		assertEquals(0, shown(controller.get()).size());
		assertEquals("No notes found for \"zebra\"", status(controller.get()));
	}

	@Test
	public void suggestionOpensTheNoteInTheFullView() {
		long id = seed();
		Uri query = Uri.parse("content://" + ListNoteProvider.authority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY)
				.buildUpon().appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50").build();
		Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver()
				.query(query, null, " ?", new String[] { "Gro" }, null);
		String dataId = null;
		while (suggestions.moveToNext()) {
			String text = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			assertTrue(text, text.contains(" gro") || text.startsWith("gro"));
			if (text.equals("buy groceries")) dataId = suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		}
		assertEquals(String.valueOf(id), dataId);

		Intent picked = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ListNoteProvider.notesUri, dataId))
				.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
		SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, picked).setup().get();
		Intent view = shadowOf(searchActivity).getNextStartedActivity();
		assertEquals(ViewFull.class.getName(), view.getComponent().getClassName());
		assertTrue(searchActivity.isFinishing());

		ViewFull full = Robolectric.buildActivity(ViewFull.class, view).setup().get();
		assertEquals(Arrays.asList("buy groceries"), shown(full));
		assertEquals("buy groceries", status(full));
	}

	// ----- settings -----

	static MyPreferencesActivity openSettings() {
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(MyPreferencesActivity.class, intent).setup().get();
	}

	/** Taps a preference in the settings list, as the user does. */
	static void tap(MyPreferencesActivity settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListView list = settings.getListView();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == settings.findPreference(key)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(key + " not shown");
	}

	@Test
	public void settingsShowProDisabledAndContinuousSpeechSwapsTheSilenceSettings() {
		MyPreferencesActivity settings = openSettings();
		for (String pro : new String[] { "pref_ads", "pref_cloud_print", "pref_note_sep", "pref_note_sep_num" }) {
			assertFalse(pro, settings.findPreference(pro).isEnabled());
		}
		assertNull(settings.findPreference("pref_quick_widget"));
		assertNotNull(settings.findPreference("pref_silence_duration"));
		assertNull(settings.findPreference("pref_silence_duration_long"));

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
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		int german = Arrays.asList(locale.getEntryValues()).indexOf("de");
		assertEquals("Deutsch", locale.getEntries()[german]);
		shadowOf(dialog).clickOnItem(german);
		idle();

		assertEquals("de", Helper.listNotePrefs.getString("pref_locale", null));
		Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyPreferencesActivity.class.getName(), reopened.getComponent().getClassName());
		MyPreferencesActivity again = Robolectric.buildActivity(MyPreferencesActivity.class, reopened).setup().get();
		assertEquals("de", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertEquals("de", ((ListPreference) again.findPreference("pref_locale")).getValue());
	}

	@Test
	public void speechLanguagesStayDisabledUntilTheRecognizerAnswersThenListItsLanguages() {
		ListPreference unanswered = (ListPreference) openSettings().findPreference("pref_locale_speech");
		assertFalse(unanswered.isEnabled());

		// The recognizer answers the ordered language-details broadcast with its languages.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle answer = getResultExtras(true);
				answer.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "en-US");
				answer.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
						new ArrayList<>(Arrays.asList("en-US", "cmn-Hans-CN")));
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
		ListPreference speech = (ListPreference) openSettings().findPreference("pref_locale_speech");
		idle();
		assertTrue(speech.isEnabled());
		assertEquals(Arrays.asList("en-US", "cmn-Hans-CN"), Arrays.asList(speech.getEntryValues()));
		assertEquals(Arrays.asList("English (United States)", "中文 (中国)"), Arrays.asList(speech.getEntries()));
	}

	static SeekBar slide(MyPreferencesActivity settings, String key, int value) {
		tap(settings, key);
		SeekBar bar = findSeekBar(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		bar.setProgress(value);
		return bar;
	}

	static SeekBar findSeekBar(View view) {
		if (view instanceof SeekBar) return (SeekBar) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				SeekBar bar = findSeekBar(group.getChildAt(i));
				if (bar != null) return bar;
			}
		}
		return null;
	}

	@Test
	public void silenceSeekBarsStoreAtLeast300AndTheLongOneShowsInfinityAtItsMaximum() {
		Helper.listNoteEditor.putBoolean("pref_speech_continuous", true).commit();
		MyPreferencesActivity settings = openSettings();
		slide(settings, "pref_silence_duration_quick", 100);
		assertEquals(300, Helper.getSilenceDurationQuick());

		SeekBar bar = slide(settings, "pref_silence_duration_long", 30000);
		assertEquals(30000, Helper.getSilenceDurationLong());
		assertTrue(Helper.isLongSilence());
		TextView value = (TextView) ((android.view.ViewGroup) bar.getParent()).getChildAt(1);
		assertEquals("\u221e", value.getText().toString());
	}

	// ----- sharing and printing a category -----

	static void pick(ListNote list, String category) {
		list.selectCategory((android.widget.Spinner) list.findViewById(R.id.spinnerCategory), category, true);
		idle();
	}

	@Test
	public void shareCategorySendsEveryNoteOfItAndAnEmptyCategorySaysSo() {
		Helper.getDatabase().insertCategory("Work");
		Helper.getDatabase().insertCategory("Empty");
		Helper.getDatabase().createNote("Work", "call Bob", false);
		Helper.getDatabase().createNote("Work", "send report", false);
		Helper.getDatabase().createNote("Uncategorized", "buy milk", false);
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		pick(list, "Work");

		shadowOf(list).clickMenuItem(R.id.share_category);
		idle();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("call Bob") && text.contains("send report") && !text.contains("milk"));

		pick(list, "Empty");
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
		Helper.getDatabase().createNote("Work", "call Bob", false);
		Helper.getDatabase().createNote("Work", "süße Grüße", false);
		ListNote list = Robolectric.buildActivity(ListNote.class).setup().get();
		pick(list, "Work");
		shadowOf(list).clickMenuItem(R.id.print_category);
		idle();
		Intent print = shadowOf(list).getNextStartedActivity();
		assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());

		PrintDialogActivity activity = Robolectric.buildActivity(PrintDialogActivity.class, print).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertTrue(page, page.startsWith("https://"));

		// Once the page has loaded, the client hands it the document through AndroidPrintDialog.
		List<String> scripts = new ArrayList<>();
		WebView loaded = new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
			}
		};
		shadowOf(webView).getWebViewClient().onPageFinished(loaded, page);
		String handed = String.join("\n", scripts);
		for (String method : new String[] { "getType", "getTitle", "getContent", "getEncoding", "onPostMessage" }) {
			assertTrue(handed, handed.contains("AndroidPrintDialog." + method + "("));
		}
		PrintDialogCallback dialog = (PrintDialogCallback) shadowOf(webView).getJavascriptInterface("AndroidPrintDialog");
		for (java.lang.reflect.Method method : PrintDialogCallback.class.getDeclaredMethods()) {
			assertNotNull(method.getName(), method.getAnnotation(JavascriptInterface.class));
		}
		assertEquals("text/plain", dialog.getType());
		assertEquals("Work", dialog.getTitle());
		assertEquals("base64", dialog.getEncoding());
		String text = new String(Base64.getDecoder().decode(dialog.getContent()), "UTF-8");
		assertTrue(text, text.contains("call Bob") && text.contains("süße Grüße"));

		dialog.onPostMessage("cp-dialog-on-close");
		assertTrue(activity.isFinishing());
	}

	// ----- widgets -----

	static Intent tapWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout, int view) {
		Application app = RuntimeEnvironment.getApplication();
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(view).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	static void installRecognizer() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
	}

	static Intent spoken(String words) {
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
	}

	@Test
	public void speechWidgetsStartSpeechForANewNote() {
		installRecognizer();
		for (int[] widget : new int[][] { { 0, R.layout.widget_speech, R.id.logo },
				{ 1, R.layout.widget_speech_large, R.id.linearLayoutWidget1 } }) {
			Intent tapped = tapWidget(widget[0] == 0 ? SpeechWidgetProvider.class : SpeechWidgetProviderLarge.class,
					widget[1], widget[2]);
			org.robolectric.android.controller.ActivityController<ListNote> controller =
					Robolectric.buildActivity(ListNote.class, tapped).setup().pause();
			ListNote list = controller.get();
			org.robolectric.shadows.ShadowActivity.IntentForResult speech = shadowOf(list).getNextStartedActivityForResult();
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
			assertEquals(ListNote.REQUEST_SPEECH, speech.requestCode);
			shadowOf(list).receiveResult(speech.intent, Activity.RESULT_OK, spoken("note " + widget[0]));
			controller.resume();
			assertEquals("Note " + widget[0], shown(list).get(0));
		}
	}

	@Test
	public void voiceSearchWidgetSearchesForTheSpokenWords() {
		installRecognizer();
		seed();
		Intent tapped = tapWidget(VoiceSearchWidgetProvider.class, R.layout.widget_voice_search, R.id.logo);
		ListNote list = Robolectric.buildActivity(ListNote.class, tapped).setup().get();
		Intent speech = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		shadowOf(list).receiveResult(speech, Activity.RESULT_OK, spoken("groceries"));

		Intent search = shadowOf(list).getNextStartedActivity();
		SearchActivity results = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		assertEquals(Arrays.asList("buy groceries"), shown(results));
	}
}
