package com.almelin.android.listnote.activity;

import android.preference.Preference;

import com.almelin.analytics.Analytics;
import com.almelin.android.listnote.Helper;

/**
 * Acts only when the chosen language differs from Helper.getLocale(): it records the change,
 * stores the new locale and calls Helper.openPreferences. Returning true lets the preference keep
 * the chosen value in every case.
 */
final class LanguagePreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	final MyPreferencesActivity activity;

	LanguagePreferenceChangeListener(MyPreferencesActivity activityIn) {
		activity = activityIn;
	}

	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        if (!(newValue.toString().equals(Helper.getLocale()))) {

			Analytics.getInstance().trackUserAction("ChangeLanguageInterface");
			Helper.setLocale(newValue.toString());
			Helper.openPreferences();
		}
		return true;
	}

}
