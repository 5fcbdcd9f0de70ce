/*
 * Builds the settings screen from the preferences XML resource and then adjusts it at runtime.
 * Depending on static Helper values it removes or disables entries, fills the locale list from a
 * fixed set of language codes, and attaches change listeners. The three silence-duration
 * preferences are captured once in onCreate. updateSilenceDurationPrefs then detaches and
 * re-attaches them in "app_prefs", so either the quick and long pair or the single entry is shown.
 * On resume the screen closes itself and restarts ListNote when Helper reports an import in
 * progress and no input screen open.
 */
package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.Helper;
import com.almelin.android.listnote.LanguageDetailsChecker;
import com.almelin.android.listnotefree.R;

import java.util.ArrayList;

public class MyPreferencesActivity extends PreferenceActivity {
  /**
   * Root preference screen, set in onCreate. removePreference and disablePreference read it, so
   * they must not run before it is assigned.
   */
  private PreferenceScreen ps;
  /**
   * Raw list of locale code strings. Its order fixes both the entries and the entry values of the
   * locale preference, which keeps the two index-aligned.
   */
  private ArrayList localeCodes;
  /**
   * These are kept in fields so they can be re-added after updateSilenceDurationPrefs detaches
   * them from the category.
   */
  private Preference silenceDuration;
  private Preference silenceDurationQuick;
  private Preference silenceDurationLong;
  private RelativeLayout rl;

  /**
   * The category key must exist in the loaded hierarchy, because the lookup result is used without
   * a null check.
   */
  private void addPreferenceToCategory(Preference preference, String categoryKey) {
    PreferenceCategory category = (PreferenceCategory)findPreference(categoryKey);
    category.addPreference(preference);
  }

  private void removePreference(String key) {
    ps.removePreference(ps.findPreference(key));
  }

  /**
   * Unlike removePreference, this tolerates a key that is no longer attached. That lets
   * updateSilenceDurationPrefs remove all three durations even though only some are present.
   */
  private void removePreferenceFromCategory(String key, String categoryKey) {
    Preference preference = findPreference(key);
    PreferenceCategory category = (PreferenceCategory)findPreference(categoryKey);
    if (preference != null) {
      category.removePreference(preference);
    }
  }

  /**
   * Maps each code to its display name through Helper, keeping the order of localeCodes. For
   * example "de" sits at index 3 in both the code list and the returned names.
   */
  private CharSequence[] getLocaleNames() {
    ArrayList localeNames = new ArrayList();

    for (String code : (ArrayList<String>)localeCodes) {
      localeNames.add(Helper.getLocaleDisplayName(code));
    }

    // The array is pre-sized to the code count, so toArray fills it in place.
    CharSequence[] out = new CharSequence[localeCodes.size()];
    out = (CharSequence[])localeNames.toArray(out);
    return out;
  }

  /**
   * Greys out the view and also blocks interaction. The key must exist, because findPreference is
   * used without a null check.
   */
  private void disablePreference(String id) {
    ps.findPreference(id).setShouldDisableView(true);
    ps.findPreference(id).setEnabled(false);
  }

  /**
   * All three duration entries are removed first. Then either the quick and long pair is re-added
   * (true) or the single duration is re-added (false), so the two layouts never show together.
   */
  protected final void updateSilenceDurationPrefs(boolean speechSetting) {
    removePreferenceFromCategory("pref_silence_duration", "app_prefs");
    removePreferenceFromCategory("pref_silence_duration_quick", "app_prefs");
    removePreferenceFromCategory("pref_silence_duration_long", "app_prefs");

    if (speechSetting) {
      addPreferenceToCategory(silenceDurationQuick, "app_prefs");
      addPreferenceToCategory(silenceDurationLong, "app_prefs");
    } else {
      addPreferenceToCategory(silenceDuration, "app_prefs");
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    // The title bar is dropped only where Holo is unavailable. The window feature request has to
    // come before any content is set.
    if (!Helper.isHoloAvailable()) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.preferences);

    // This order fixes the order in which languages appear in the locale setting.
    localeCodes = new ArrayList();
    localeCodes.add("en"); localeCodes.add("cs");
    localeCodes.add("da"); localeCodes.add("de");
    localeCodes.add("es"); localeCodes.add("fi");
    localeCodes.add("fr"); localeCodes.add("hi");
    localeCodes.add("hu"); localeCodes.add("it");
    localeCodes.add("iw"); localeCodes.add("ja");
    localeCodes.add("ko"); localeCodes.add("nb");
    localeCodes.add("nl"); localeCodes.add("pl");
    localeCodes.add("pt"); localeCodes.add("ru");
    localeCodes.add("sv"); localeCodes.add("zh");

    ps = this.getPreferenceScreen();

    // The rate entry is kept only when a market link is set.
    if (Helper.isBlank(Helper.marketLink)) {
      removePreference("rate");
    }

    // The result is not used: the pro-only settings are always disabled here
    Helper.isPremium();
    disablePreference("pref_ads");
    disablePreference("pref_cloud_print");
    disablePreference("pref_note_sep");
    disablePreference("pref_note_sep_num");

    // The quick-widget option is taken out of the pro section in every case.
    removePreferenceFromCategory("pref_quick_widget", "pro_settings");

    // Without a purchase link the whole pro section is removed.
    if (Helper.isBlank(Helper.marketPurchaseLink)) {
      Helper.isPremium();
      removePreference("pro_settings");
    }

    // These are captured while all three are still attached. After updateSilenceDurationPrefs
    // detaches some of them, findPreference could no longer return them.
    silenceDuration = findPreference("pref_silence_duration");
    silenceDurationQuick = findPreference("pref_silence_duration_quick");
    silenceDurationLong = findPreference("pref_silence_duration_long");

    updateSilenceDurationPrefs(Helper.isSpeechContinuous());
    Preference speechContinuous = findPreference("pref_speech_continuous");
    speechContinuous.setOnPreferenceChangeListener(new BooleanPreferenceChangeListener(this));

    ListPreference locale = (ListPreference)findPreference("pref_locale");
    locale.setEntries(getLocaleNames());
    // Entry values are the raw codes, index-aligned with the names from getLocaleNames.
    locale.setEntryValues((CharSequence[])localeCodes.toArray(new CharSequence[localeCodes.size()]));
    locale.setOnPreferenceChangeListener(new LanguagePreferenceChangeListener(this));

    ListPreference speechLocale = (ListPreference)findPreference("pref_locale_speech");
    // The speech locale list starts disabled and is handed to the LanguageDetailsChecker that
    // receives the broadcast result.
    speechLocale.setEnabled(false);
    speechLocale.setOnPreferenceChangeListener(new SpeechPreferenceChangeListener(this));

    Intent getDetailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
    // An ordered broadcast asks the recognizer for its language details, with the checker as the
    // final receiver and RESULT_OK as the initial result code.
    sendOrderedBroadcast(getDetailsIntent, null, new LanguageDetailsChecker(speechLocale), null, Activity.RESULT_OK, null, null);

    this.setContentView(R.layout.preferences_layout);

    if (Helper.isHoloAvailable()) {
      // On Holo devices the layout's RelativeLayout with id linearLayout1 is hidden.
      rl = (RelativeLayout)findViewById(R.id.linearLayout1);
      rl.setVisibility(View.GONE);
    }
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;

    // view_notes closes the settings screen, view_trash is consumed without any action, and any
    // other item goes to the superclass.
    switch (item.getItemId()) {
      case R.id.view_notes : {
        this.finish();
        processed = true;
        break;
      }

      case R.id.view_trash : {
        processed = true;
        break;
      }

      default: {
        processed = super.onOptionsItemSelected(item);
      }
    }

    return processed;
  }

  @Override
  public void onResume() {
    super.onResume();

    Analytics.getInstance().trackScreen(this);

    // When an import is flagged and no input screen is open, this clears the flag, finishes and
    // forgets Helper.currentActivity, starts ListNote, and closes this screen.
    if (!Helper.isInputScreenOpen() && Helper.isImporting()) {
      Helper.setImporting(false);

      if (Helper.currentActivity != null) {
        Helper.currentActivity.finish();
        Helper.currentActivity = null;
      }

      Intent point = new Intent(this.getApplicationContext(), ListNote.class);
      this.startActivity(point);
      finish();
    }
  }
}
