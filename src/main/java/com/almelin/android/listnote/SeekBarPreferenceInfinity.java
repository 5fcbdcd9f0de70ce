/*
 * A seek-bar preference whose top position means unlimited. At or above maxValue the text shows an
 * infinity sign in place of the number, but the raised value is still saved and passed to the
 * change listener. atMax records whether the last change reached the top.
 */
package com.almelin.android.listnote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarPreferenceInfinity extends SeekBarPreference {
	
	private boolean atMax = false;

    public SeekBarPreferenceInfinity(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		
		if (atMax)
			atMax = false;
		
		String progressStr;
		if (value < minValue)
			value = minValue;
		
		if (value >= maxValue) {
			
			valueView.setText("\u221e");
			atMax = true;
			
		} else {
			progressStr = String.valueOf(value);
			valueView.setText(suffix == null ? progressStr : progressStr.concat(suffix));
		}
		if (shouldPersist())
			persistInt(value);
		callChangeListener(value);
	}
	
}
