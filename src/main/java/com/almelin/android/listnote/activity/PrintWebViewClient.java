/*
 * Once the print dialog page finishes loading in the WebView, this injects two scripts. One builds
 * the print document from the type, title, content and encoding exposed by the
 * window.AndroidPrintDialog interface and hands it to the page. The other forwards each posted
 * window message to that interface's onPostMessage.
 */
package com.almelin.android.listnote.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the document to the print dialog page once it has loaded, and passes the page's messages
 * to PrintDialogCallback.onPostMessage.
 */
final class PrintWebViewClient extends WebViewClient {
  private static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
  private static final String JS_INTERFACE = "window.AndroidPrintDialog";

  final PrintDialogActivity activity;

  PrintWebViewClient(PrintDialogActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // The match is exact, so any other URL the WebView loads gets no scripts.
    if (PRINT_DIALOG_URL.equals(url)) {
      view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument("
          + JS_INTERFACE + ".getType()," + JS_INTERFACE + ".getTitle(),"
          + JS_INTERFACE + ".getContent()," + JS_INTERFACE + ".getEncoding()))");
      view.loadUrl("javascript:window.addEventListener('message',"
          + "function(evt){" + JS_INTERFACE + ".onPostMessage(evt.data)}, false)");
    }
  }
}
