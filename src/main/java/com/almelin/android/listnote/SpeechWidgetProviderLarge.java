/*
 * A larger home-screen widget that opens ListNote with the action "start_speech" when tapped. Here
 * the click target is the linearLayoutWidget1 container, not a logo. onUpdate gives every widget
 * id the same widget_speech_large RemoteViews, then calls the superclass.
 */
package com.almelin.android.listnote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.almelin.android.listnote.activity.ListNote;
import com.almelin.android.listnotefree.R;

public class SpeechWidgetProviderLarge extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, ListNote.class);
			intent.setAction("start_speech");
			// Request code 0 and equal intents mean that every widget instance triggers the same
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_speech_large);
			views.setOnClickPendingIntent(R.id.linearLayoutWidget1, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
