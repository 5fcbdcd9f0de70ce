/*
 * A home-screen widget whose logo opens ListNote with the action "start_voice_search" when tapped.
 * onUpdate builds identical widget_voice_search RemoteViews for every widget id, pushes them to
 * AppWidgetManager, and then calls the superclass.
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

public class VoiceSearchWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    for (int appWidgetId : appWidgetIds) {
      Intent intent = new Intent(context, ListNote.class);
      intent.setAction("start_voice_search");
      // Request code 0 and the identical intent make every widget id reuse a single PendingIntent.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_voice_search);
      views.setOnClickPendingIntent(R.id.logo, pendingIntent);
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    super.onUpdate(context, appWidgetManager, appWidgetIds);
  }

}
