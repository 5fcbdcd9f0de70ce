package com.almelin.android.listnote.activity;

import android.content.DialogInterface;

/**
 * Records each tap in the location list into activity.lastPath, where
 * BackupLocationChangedListener reads it on confirm. Tapping the preselected row stores
 * selectedValue instead of that row's label.
 */
final class BackupLocationChoiceListener implements DialogInterface.OnClickListener {

	final BackupActivity activity;

	final int selectedIndex;

	final String selectedValue;

	final CharSequence[] choices;

	BackupLocationChoiceListener(BackupActivity activityIn, int selectedIndexIn, String selectedValueIn, CharSequence[] choicesIn) {
		activity = activityIn;
		selectedIndex = selectedIndexIn;
		selectedValue = selectedValueIn;
		choices = choicesIn;
	}

	public void onClick(DialogInterface dialog, int choice) {
		if (selectedIndex == choice) {
			activity.lastPath = selectedValue;
		} else {
			activity.lastPath = choices[choice].toString();
		}
	}
}
