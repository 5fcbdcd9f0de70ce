/*
 * Handler that shows the first speech recognition result as a long toast. It holds the activity
 * only through a weak reference, so a message that arrives after the reference is cleared is
 * dropped. Messages without the SpeechRecognizer results key are ignored.
 */
package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class SpeechResultHandler extends Handler {
  private WeakReference<Activity> activityRef;

  SpeechResultHandler(Activity activity) {
    activityRef = new WeakReference<Activity>(activity);
  }

  public final void handleMessage(Message msg) {
    Activity activity = activityRef.get();
    if (activity == null) return;
    Bundle results = msg.getData();

    if (results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
      Toast.makeText(activity, results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0), Toast.LENGTH_LONG).show();
    }
  }
}
