/*
 * Handles the result of a speech-recognizer language-details broadcast and fills a ListPreference
 * with the supported languages. onReceive reads the preferred language and the list of supported
 * language tags from the result extras. Each tag becomes a label made of the language name, plus
 * the country in parentheses when it is not blank. The labels become the entries and the raw tags
 * the entry values, built from the same list in the same order so they stay aligned, and then the
 * preference is enabled.
 */
package com.almelin.android.listnote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

public class LanguageDetailsChecker extends BroadcastReceiver {

    private ListPreference preference;
    private String preferredLanguage;
    private ArrayList supportedLanguages;

    public LanguageDetailsChecker(ListPreference listPreference) {
        super();
        preference = listPreference;
        supportedLanguages = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing true makes getResultExtras create an empty bundle if none was returned, so the
        // containsKey checks never see null.
        Bundle results = getResultExtras(true);
        if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE))
            preferredLanguage = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
            supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

            ArrayList languageNames = new ArrayList<>();
            for (String supportedLanguage : ( ArrayList<String> ) supportedLanguages) {
                StringBuilder sb = new StringBuilder();
                String language = supportedLanguage;
                // Only the label lookup uses the "zh-" form; the entry values keep the original
                // tags. For example, "cmn-Hans-CN" is looked up as "zh-Hans-CN".
                if (language.startsWith("cmn-"))
                    language = language.replaceFirst("cmn-", "zh-");
                String languageName = Helper.getLocaleDisplayName(language);
                sb.append(languageName);
                String countryName = Helper.getLocaleCountryName(language);
                if (! Helper.isBlank(countryName))
                    sb.append(" (").append(countryName).append(")");
                languageNames.add(sb.toString());
            }
            // The entries and values arrays come from the same loop order, so index i in one
            // matches index i in the other.
            preference.setEntries(( CharSequence[] ) languageNames.toArray(new CharSequence[ languageNames.size() ]));
            preference.setEntryValues(( CharSequence[] ) supportedLanguages.toArray(new CharSequence[ supportedLanguages.size() ]));
            preference.setEnabled(true);
        }
    }

}
