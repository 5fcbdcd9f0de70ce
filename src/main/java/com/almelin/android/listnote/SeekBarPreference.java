/*
 * A dialog preference that picks an integer with a SeekBar and saves it while the user drags. The
 * constructor reads suffix, default and max from android-namespace XML attributes.
 * onSetInitialValue sets the starting progress, and onCreateDialogView builds a vertical layout of
 * title, large value text and bar, reloading the saved value. onBindDialogView then reapplies max
 * and progress, and onProgressChanged raises low values to minValue, shows the value, saves it and
 * notifies the change listener.
 */
package com.almelin.android.listnote;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almelin.android.listnotefree.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	
	protected int progress = 0;
	private SeekBar seekBar;
	protected TextView titleView;
	protected TextView valueView;
	private Context context;
	/**
	 * The bar can move below 300, but any value under 300 is shown and saved as 300.
	 */
	protected final int minValue = 300;
	protected final int textSize = 32;
	
	// Preference Properties
	protected int defaultValue;
	protected String suffix;
	protected int maxValue; 
	
	protected String title;

    public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		// The dialog title always comes from this string resource, whatever title the XML sets.
		this.title = this.context.getString(R.string.pref_silence_duration_dialog);
		
		// The suffix comes from android:text. When it is absent the field is null, and the number
		// is shown alone.
		suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        // max defaults to 100. Because 100 is below minValue, every bar position would then show
        // and save 300.
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);

    }
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		
		// This runs after onCreateDialogView, so seekBar has already been created.
		seekBar.setMax(maxValue);
		seekBar.setProgress(progress);
	}
	
	@Override
	protected View onCreateDialogView() {
		
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);
	
		titleView = new TextView(context);
		
        if (title != null)
        	titleView.setText(title);
        
        layout.addView(titleView);
        
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setTextSize(textSize);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(valueView, params);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // progress is reloaded from storage each time the dialog is built, so it starts at the
        // last saved value.
        if (shouldPersist())
        	progress = getPersistedInt(defaultValue);

        seekBar.setMax(maxValue);
        // valueView and the listener are set up before this call. A change in progress here fires
        // onProgressChanged, which writes to valueView and saves the value.
        seekBar.setProgress(progress);
        return layout;
		
	}
	
	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		
		// For example, dragging to 120 shows and saves 300, while the bar itself stays at 120.
		if (value < minValue)
			value = minValue;
		String progressStr = String.valueOf(value);
		valueView.setText( suffix == null ? progressStr : progressStr.concat(suffix));
		if (shouldPersist())
			persistInt(value);
		// The value is saved before listeners are asked, and the boolean that callChangeListener
		// returns is ignored.
		callChangeListener(value);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seek) {}
	 
	@Override
	public void onStopTrackingTouch(SeekBar seek) {}
	 
	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		
		super.onSetInitialValue(restore, defaultValue);
		
		// When restoring, progress takes the saved value, falling back to the XML default, or 0 if
		// the preference does not persist. Otherwise the defaultValue argument must be an Integer,
		// or the cast throws.
		if (restore)
			progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
		else 
			progress = (Integer) defaultValue;
	}
}
