/*
 * Opens the private "TimerData" SharedPreferences for a context. It exposes the context, the
 * preferences, an editor and the name as public fields that callers read and write directly.
 */
package com.almelin.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class TimerPrefs {

    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public final String prefsName;

    public TimerPrefs(Context context) {
        super();
        prefsName = "TimerData";
        this.context = context;
        prefs = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

}
