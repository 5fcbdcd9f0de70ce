/*
 * Keeps one SpeechRecognizer listening in a loop and relays its callbacks to a client Messenger.
 * onStartCommand reads the Messenger and language from the start intent and builds a recognizer
 * intent that every restart reuses. The recognizer is created on the first start only. After final
 * results or an error it starts listening again straight away, so listening goes on until the
 * service is destroyed, which stops and frees the recognizer.
 */
package com.almelin.android.speech;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

/**
 * Runs the speech recognizer continuously for the Messenger passed as MESSENGER, in the language
 * passed as LANGUAGE. Messages: 1 final results, 2 partial results (both under
 * "results_recognition"), 3 ready for speech, 4 beginning of speech, 5 waiting while listening
 * restarts, 400 error with the recognizer's error code in arg1.
 */
public final class CommonSpeechService extends Service implements RecognitionListener {

    private SpeechRecognizer recognizer;

    /**
     * Replaced on each start command, so messages go to the most recent client.
     */
    private Messenger messenger;

    private Intent recognizerIntent;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        messenger = intent.getParcelableExtra("MESSENGER");
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, intent.getStringExtra("LANGUAGE"));
        // Without partial results onPartialResults would not fire and message 2 would never be
        // sent.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        // Created here, on the main thread, as SpeechRecognizer requires.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            recognizer.setRecognitionListener(this);
        }
        recognizer.startListening(recognizerIntent);
        // If the system kills the service it is not recreated, so a client has to start it again
        // with a fresh Messenger.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recognizer != null) {
            recognizer.stopListening();
            recognizer.destroy();
            // Cleared so a later start command builds a new recognizer.
            recognizer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is refused; clients reach the service only through the start intent and their
        // Messenger.
        return null;
    }

    private void send(final int what, final int arg1, final Bundle results) {
        // arg1 is the error code for message 400 and 0 otherwise.
        final Message message = Message.obtain(null, what, arg1, 0);
        if (results != null) {
            final ArrayList<String> matches =
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only a non-empty list is sent, since the handler reads its first entry.
            if (matches != null && !matches.isEmpty()) {
                message.getData().putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, matches);
            }
        }
        try {
            // A failed send, for example to a client whose process has gone, is only logged;
            // listening carries on.
            messenger.send(message);
        } catch (final RemoteException e) {
            Log.e("CommonSpeechService", "Could not send speech message", e);
        }
    }

    private void restartListening() {
        recognizer.startListening(recognizerIntent);
        send(5, 0, null);
    }

    public void onReadyForSpeech(final Bundle params) {
        send(3, 0, null);
    }

    public void onBeginningOfSpeech() {
        send(4, 0, null);
    }

    public void onPartialResults(final Bundle partialResults) {
        send(2, 0, partialResults);
    }

    public void onResults(final Bundle results) {
        send(1, 0, results);
        // Results go out before the restart, so the client sees message 1 and then message 5.
        restartListening();
    }

    public void onError(final int error) {
        send(400, error, null);
        restartListening();
    }

    public void onRmsChanged(final float rmsdB) {
    }

    public void onBufferReceived(final byte[] buffer) {
    }

    public void onEndOfSpeech() {
    }

    public void onEvent(final int eventType, final Bundle params) {
    }
}
