package com.almelin.android.listnote.activity;

import android.preference.Preference;

import com.almelin.analytics.Analytics;

/**
 * Only records an analytics event when the speech language changes; returning true lets the
 * preference store the new value unchanged.
 */
final class SpeechPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	final MyPreferencesActivity activity;

    SpeechPreferenceChangeListener(MyPreferencesActivity activityIn) {
		activity = activityIn;
	}

    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {

        Analytics.getInstance().trackUserAction("ChangeLanguageSpeech");

        return true;

	}

}
