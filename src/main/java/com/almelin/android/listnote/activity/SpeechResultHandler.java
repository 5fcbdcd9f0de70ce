package com.almelin.android.listnote.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public final class SpeechResultHandler extends Handler {
  /**
   * A weak reference keeps the queued messages from holding the activity in memory.
   */
  private WeakReference activityRef;

  SpeechResultHandler(Activity activity) {
    activityRef = new WeakReference(activity);
  }

  public final void handleMessage(Message msg) {
    Activity listNoteRef = (Activity)activityRef.get();
    if (listNoteRef == null) return;
    Bundle results = msg.getData();

    // Shows only the first, top-ranked recognition result.
    if (results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
      Toast.makeText(listNoteRef, results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0), Toast.LENGTH_LONG).show();
    }
  }
}
