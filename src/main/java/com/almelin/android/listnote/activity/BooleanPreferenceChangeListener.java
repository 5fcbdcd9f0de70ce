package com.almelin.android.listnote.activity;

import android.preference.Preference;

/**
 * Forwards a boolean preference's new value to updateSilenceDurationPrefs. The cast fails if the
 * value is not a Boolean, and returning true lets the preference store the change.
 */
final class BooleanPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final MyPreferencesActivity activity;

    BooleanPreferenceChangeListener(MyPreferencesActivity activityIn) {
        activity = activityIn;
    }

    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        activity.updateSilenceDurationPrefs((Boolean)newValue);
        return true;
    }

}
