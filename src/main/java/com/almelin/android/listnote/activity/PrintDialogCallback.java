/*
 * Exposes the activity's intent to JavaScript in a WebView: the content behind its data URI as
 * base64, its MIME type, and a "title" extra. Page script can call only the methods marked
 * @JavascriptInterface. getEncoding always reports "base64", which matches what getContent
 * returns. onPostMessage lets the page close the activity.
 */
package com.almelin.android.listnote.activity;

import android.webkit.JavascriptInterface;

import com.almelin.android.listnote.Base64Encoder;
import com.almelin.android.listnote.JavascriptCallbackDummy;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class PrintDialogCallback implements JavascriptCallbackDummy {

	final PrintDialogActivity activity;

	PrintDialogCallback(PrintDialogActivity activityIn) {
		activity = activityIn;
	}

    /*
     * Reads the content behind the intent's data URI and returns it base64 encoded.
     */
    @JavascriptInterface
    public final String getContent() {
        try {

            // Reads in 4096-byte chunks until read returns -1; the stream is closed in finally
            // whether or not reading fails.
            InputStream inputStream = activity.getContentResolver().openInputStream(
               activity.intent.getData());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] bytes = new byte[4096];
            try {
                int read = inputStream.read(bytes);
                while (read >= 0) {

                    baos.write(bytes, 0, read);

                    read = inputStream.read(bytes);
                }
            } finally {
                inputStream.close();
            }
            baos.flush();

            return Base64Encoder.encode(baos.toByteArray());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On a missing or unreadable URI, the stack trace is printed and an empty string is
        // returned, not null.
        return "";
    }

    @JavascriptInterface
    public final String getEncoding() {
        return "base64";
    }

    @JavascriptInterface
    public final String getTitle() {
        return activity.intent.getExtras().getString("title");
    }

    @JavascriptInterface
    public final String getType() {
        return activity.intent.getType();
    }

    /**
     * This is the callback method called from the javascript,
     * closes the activity when the message starts with "cp-dialog-on-close"
     */
    @JavascriptInterface
    public final void onPostMessage(final String message) {
        // Only messages starting with this prefix end the activity; all others are ignored.
        if (message.startsWith("cp-dialog-on-close")) {
            activity.finish();
        }
    }

}
